/*
 * Lets the user pick staff for an order action or a follow-up list. Mode extras from the intent
 * set the labels. A staff-list POST is then parsed into one flat static list, with department
 * names keyed by each department's first row, and shown in a RecyclerView. A row click first
 * passes through MyAdapter, which updates that staff's isSelect according to from. It then reaches
 * the activity listener, which syncs selectLists, the id fields and tv_select according to active
 * and from. Search picks merge in through onActivityResult. Submit either posts the choice and
 * finishes with RESULT_OK, or returns it to the caller with result code 2010.
 */
package com.fentevik.iot_device.function.crm.order.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.DepartmentActivity;
import com.fentevik.iot_device.activity.ModEmployeeActivity;
import com.fentevik.iot_device.activity.SearchActivity;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.EmployeeListBean;
import com.fentevik.iot_device.bean.UserMsgBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.bean.ActiveRespBean;
import com.fentevik.iot_device.function.crm.order.bean.OrderDetailBean;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.fentevik.iot_device.view.DepartmentDecoration;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The adapter is an inner class, so it reads list, selectLists, from, isScreening and
 * mFollowsLimit straight from the activity instead of receiving them.
 */
public class EmployeeSelectActivity extends Activity implements View.OnClickListener {

    /**
     * Static, so the value from the last launch is shared with the adapter and with any other
     * instance; getData overwrites it from the intent extra, defaulting to 1. The adapter handles
     * 1, 2, 4 and 5, and the activity also checks 4 for companions and 5 for follow-up people.
     */
    public static int from = 1;
    /**
     * Set only in active 2 mode, by a row click or a search pick; submit stops with a toast while
     * it is empty.
     */
    private String audit_staff_id;                                      // 审核员id
    /**
     * Filled in active 5 and 10 modes and in follow-up screening; it is sent by
     * submitOrderToReview or returned to the caller as worker_id or follower_id.
     */
    private String builder_staff_id;                                    // 施工员id
    private RecyclerView mListView;
    private MyAdapter adapter;
    private ImageView add, back, iv_no_data;                              // back 回退按钮
    private TextView tv_submit, tv_no_data, tv_add;                               // 提交按钮
    /**
     * The key is the position in list where a department's first staff member sits, so the
     * decoration can draw that department's name above that row.
     */
    private Map<Integer, String> keys = new HashMap<Integer, String>(); // 存放组名
    /**
     * Staff per department, keyed by the department's index in the response; only used while
     * parseData builds list and keys.
     */
    private Map<Integer, List<EmployeeListBean.EmployeeList.EmployeeData.StaffListBean>> datas = new HashMap<Integer, List<EmployeeListBean.EmployeeList.EmployeeData.StaffListBean>>();
    /**
     * Ids joined with a trailing comma, for example "x,y,"; submitCompanionsForOrder strips the
     * last character before sending.
     */
    private String companions_id = "";                                  // 选中成员id集合
    /**
     * Ids joined with commas with the trailing comma already removed; rebuilt by the follow-up and
     * screening summary methods.
     */
    private String followsBeanIds = "";
    /**
     * Currently chosen staff in click order. Single-choice modes keep one entry after a click,
     * while active 6 and from 5 can keep several. In from 5 without screening the whole list is
     * returned to the caller as followsBeanList.
     */
    private ArrayList<EmployeeListBean.EmployeeList.EmployeeData.StaffListBean> selectLists = new ArrayList<>();
    private String token, uid, order_id;                                // token
    private TextView employee_title, tv_select;                           // 员工列表 title  服务人员
    /**
     * Besides 2 and 5, value 6 edits the order's companions and value 10 picks a builder that is
     * returned to the caller instead of being posted.
     */
    private int active;                                                 // 操作类型  2:指定审核人员; 5:指定施工员;
    /**
     * Companions already on the order; their ids pre-tick rows when from is 4.
     */
    private ArrayList<OrderDetailBean.DataBean.BaseInfoBean.Companion> companions;// 其他同行成员
    /**
     * Follow-up staff the caller already chose; their ids pre-tick rows when from is 5 or active
     * is 10.
     */
    private List<UserMsgBean.UserMsgDetail.UserMsg.FollowsBean> mFollowsBeanList;//跟进人员对象
    private RelativeLayout list_nodata_rl;
    /**
     * Holds the single chosen name in single-choice modes, or the names joined with commas after
     * one of the reset*Text methods runs.
     */
    private String select_name = "";                                    // 选中员工姓名

    /**
     * Flat list of all staff across departments, read by the adapter and passed to the search
     * screen. Because it is static it outlives the activity, so it is cleared before every load.
     */
    private static ArrayList<EmployeeListBean.EmployeeList.EmployeeData.StaffListBean> list = new ArrayList<>();

    /**
     * One of success, error, failure or code_error. resetLayoutState reads it, and the retry
     * button reloads only when it is failure.
     */
    private int state;
    LinearLayout ll_search;

    private final static int success = 0;                               // 数据请求成功并且不为空
    private final static int error = 1;                                 // 数据为空或请求出错
    private final static int failure = 2;                               // 数据请求失败
    /**
     * No branch of resetLayoutState matches this value, so the layout stays as it was and only the
     * server message toast appears.
     */
    private final static int code_error = 3;                            // code!=0
    /**
     * Maximum number of follow-up people in from 5 mode without screening; defaults to 3 when the
     * caller gives no followsLimit extra.
     */
    private int mFollowsLimit;//跟进人数限制
    /**
     * When true in from 5 mode, follow-up picking becomes single choice and the result is returned
     * as follower_id and follower_name.
     */
    private boolean isScreening;//是否是筛选条件进入

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_select);
        MyApplication3.getInstance().addActivity(this);
        // init must run before getData or resetLayoutState, since both write to the views it looks
        // up.
        init();
        if (NetworkUtils.isNetworkAvailable(this)) {
            // parseData appends to these collections, so they are emptied first; otherwise a
            // second launch would show every staff member twice and shift the header positions
            // stored in keys.
            list.clear();// 清空员工列表信息
            keys.clear();
            datas.clear();
            getData();
        } else {
            // Without network no request is made; the failure state shows the retry button, whose
            // click calls getData later.
            Toast.makeText(EmployeeSelectActivity.this, R.string.net_unconnect, Toast.LENGTH_SHORT).show();
            state = failure;
            resetLayoutState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void init() {
        uid = (String) PrefsUtils.getValue(this, "uid", "");
        token = (String) PrefsUtils.getValue(EmployeeSelectActivity.this, "token", "");
        mListView = (RecyclerView) findViewById(R.id.employee_lv);
        back = (ImageView) findViewById(R.id.employee_back);
        add = (ImageView) findViewById(R.id.employee_add);
        employee_title = (TextView) findViewById(R.id.employee_title);
        tv_select = (TextView) findViewById(R.id.tv_select);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        list_nodata_rl = (RelativeLayout)findViewById(R.id.list_nodata_rl);
        iv_no_data = (ImageView) findViewById(R.id.air_nodata_iv);
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        tv_add = (TextView) findViewById(R.id.tv_add);
        back.setOnClickListener(this);
        add.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        tv_add.setOnClickListener(this);
        ll_search.setOnClickListener(this);
    }

    /**
     * Reads all mode extras from the intent, sets the title, hint and submit label to match, then
     * posts the staff-list request. It also runs on retry, so the extras are re-read each time.
     */
    private void getData() {
        order_id = getIntent().getStringExtra("order_id");
        active = getIntent().getIntExtra("active", 0);
        from = getIntent().getIntExtra("from", 1);
        isScreening = getIntent().getBooleanExtra("isScreening", false);
        companions = (ArrayList<OrderDetailBean.DataBean.BaseInfoBean.Companion>) getIntent().getSerializableExtra("companions");
        mFollowsBeanList = (ArrayList<UserMsgBean.UserMsgDetail.UserMsg.FollowsBean>) getIntent().getSerializableExtra("followsBeanList");
        mFollowsLimit = getIntent().getIntExtra("followsLimit", 3);

        // Values other than 2, 5, 6 and 10 leave the layout's default texts.
        switch (active) {
            case 2:
                employee_title.setText(R.string.select_auditor);
                tv_select.setText(R.string.no_select_auditor);
                tv_submit.setText(R.string.submit_auditor);
                break;
            case 5:
                employee_title.setText(R.string.select_labour);
                tv_select.setText(R.string.no_select_labout);
                tv_submit.setText(R.string.submit);
                break;
            case 6:
                employee_title.setText(R.string.select_workwith);
                tv_select.setText(R.string.no_select_workwith);
                tv_submit.setText(R.string.submit);
                break;
            case 10:
                employee_title.setText(R.string.select_builder);
                tv_select.setText(R.string.no_select_builder);
                tv_submit.setText(R.string.submit);
                break;
        }
        // Runs after the active switch, so from 5 overrides any labels that active set.
        switch (from) {
            case 5:
                employee_title.setText(R.string.followup_people);
                tv_select.setText(R.string.no_followup_people);
                tv_submit.setText(R.string.submit);
                break;
        }

        Map<String, String> param = new HashMap<>();
        param.put("from", String.valueOf(from));
        // On success the raw JSON goes to parseData. error shows the empty placeholder without
        // retry, and failure shows the network placeholder with the retry button.
        HttpHelper.postRequest(getApplicationContext(), ApiEndpoints.baseUrl + ApiEndpoints.staffList, param, 1, new HttpCallBackListener() {
            @Override
            public void success(int responseCode, String result) {
                parseData(result);
            }

            @Override
            public void error(int responseCode) {
                state = error;
                resetLayoutState();
            }

            @Override
            public void failure() {
                state = failure;
                resetLayoutState();
            }
        });
    }

    /**
     * Parses the response twice: first into the common envelope to check code, then into the full
     * staff bean. It flattens departments into list and records header positions in keys. It then
     * pre-ticks rows the caller already chose, sets the layout state, and installs the adapter,
     * the decoration and the click listener.
     */
    private void parseData(String result) {
        CommonRespBean commonRespBean = JSON.parseObject(result, CommonRespBean.class);
        if (commonRespBean.code == 0) {
            EmployeeListBean employeeListBean = JSON.parseObject(result, EmployeeListBean.class);
            // A missing data block or an empty department list counts as the error state, not as
            // failure.
            if (null != employeeListBean && null != employeeListBean.data && null != employeeListBean.data.list && employeeListBean.data.list.size() != 0) {

                List<EmployeeListBean.EmployeeList.EmployeeData> employeeDataList = new ArrayList<>();
                employeeDataList.addAll(employeeListBean.data.list);

                // Each department's staff are copied into datas under the department's index. For
                // example, departments A with 3 people and B with 2 give datas {0: three staff, 1:
                // two staff}.
                for (int i = 0; i < employeeDataList.size(); i++) { //将所有员工分组
                    List<EmployeeListBean.EmployeeList.EmployeeData.StaffListBean> staffList = new ArrayList<>();
                    for (int j = 0; j < employeeDataList.get(i).staffList.size(); j++) {
                        staffList.add(employeeDataList.get(i).staffList.get(j));
                    }
                    datas.put(i, staffList);
                }

                //遍历科室名称
                for (int i = 0; i < datas.size(); i++) {
                    // The key is list.size() before this department's staff are appended, which is
                    // the row where its header goes. Continuing the example, keys becomes {0: A,
                    // 3: B} and list ends with 5 staff.
                    keys.put(list.size(), employeeDataList.get(i).departmentName);
                    //遍历每个科室的员工
                    for (int j = 0; j < datas.get(i).size(); j++) {
                        list.add(datas.get(i).get(j));
                    }
                }

                // 若之前已有其他同行员工 ，在此处理勾选
                if (from == 4 && null != companions && companions.size() != 0 && null != list && list.size() != 0) {
                    // Each existing companion whose id equals a row's id gets its row ticked and
                    // is added to selectLists, so a later submit resends it unless the user
                    // unticks it. Companion ids not found in the staff list are ignored.
                    for (int i = 0; i < companions.size(); i++) {
                        for (int j = 0; j < list.size(); j++) {
                            if (companions.get(i).id.equals(list.get(j).id)) {
                                list.get(j).isSelect = true;
                                selectLists.add(list.get(j));
                            }
                        }
                    }
                    // Rebuilds companions_id and the summary text from the pre-ticked rows.
                    resetSelectText();
                } else if (from == 5 && null != mFollowsBeanList && mFollowsBeanList.size() != 0 && null != list && list.size() != 0) {
                    // Same id matching for follow-up people passed in by the caller.
                    for (int i = 0; i < mFollowsBeanList.size(); i++) {
                        for (int j = 0; j < list.size(); j++) {
                            if (mFollowsBeanList.get(i).id.equals(list.get(j).id)) {
                                list.get(j).isSelect = true;
                                selectLists.add(list.get(j));
                            }
                        }
                    }
                    resetFollowsUpSelectText();
                } else if (active == 10 && null != mFollowsBeanList && mFollowsBeanList.size() != 0 && null != list && list.size() != 0) {
                    // In builder-screening mode the caller's list is matched the same way. The
                    // first match becomes builder_staff_id, so submitting without any click
                    // returns that builder.
                    for (int i = 0; i < mFollowsBeanList.size(); i++) {
                        for (int j = 0; j < list.size(); j++) {
                            if (mFollowsBeanList.get(i).id.equals(list.get(j).id)) {
                                list.get(j).isSelect = true;
                                selectLists.add(list.get(j));
                            }
                        }
                    }
                    resetSelectTextForScreening();
                    // No id may match, in which case builder_staff_id stays null.
                    if (!selectLists.isEmpty()) {
                        builder_staff_id = selectLists.get(0).id;
                    }
                }

                // list can still be empty here when every department came back with no staff, and
                // that case shows the empty placeholder.
                if (list != null && list.size() != 0) {
                    state = success;
                    resetLayoutState();
                } else {
                    state = error;
                    resetLayoutState();
                }

                // The adapter gets the same static list object the activity mutates, so isSelect
                // changes made here and in onActivityResult show up once notifyDataSetChanged
                // runs.
                adapter = new MyAdapter(list, EmployeeSelectActivity.this);

                //增加分割线和标题
                DepartmentDecoration decoration = new DepartmentDecoration(EmployeeSelectActivity.this, Color.GRAY, 0.5f, 0.5f);
                decoration.setDepartmentNames(keys);
                // Header height of 40dp converted to pixels for the current screen density.
                decoration.setHeaderHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics()));
                mListView.addItemDecoration(decoration);

                LinearLayoutManager layoutManager = new LinearLayoutManager(EmployeeSelectActivity.this);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                mListView.setLayoutManager(layoutManager);
                mListView.setHasFixedSize(true);
                mListView.setAdapter(adapter);
                // The adapter has already flipped staff.isSelect for the clicked row before this
                // runs. So isSelect here is the new state: true means the row was just chosen,
                // false means it was just cleared.
                adapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {

                    @Override
                    public void onItemClick(View view, EmployeeListBean.EmployeeList.EmployeeData.StaffListBean staff) {
                        // 2:指定审核人员; 5:指定施工员; 6:其他同行人员; 10:指定施工员(筛选)
                        if (staff.isSelect) {
                            // Modes 2, 5 and 10 replace the whole selection with this staff
                            // member; mode 6 appends to it.
                            switch (active) {
                                case 2:
                                    selectLists.clear();
                                    audit_staff_id = staff.id;
                                    select_name = staff.name;
                                    selectLists.add(staff);
                                    tv_select.setText(getString(R.string.selected) + select_name);
                                    break;
                                case 5:
                                    selectLists.clear();
                                    builder_staff_id = staff.id;
                                    select_name = staff.name;
                                    selectLists.add(staff);
                                    tv_select.setText(getString(R.string.selected) + select_name);
                                    break;
                                case 6:
                                    // A second click on a ticked row unticks it and goes to the
                                    // removal branch, so a single tick adds the person once.
                                    selectLists.add(staff);
                                    resetSelectText();
                                    break;
                                case 10:
                                    selectLists.clear();
                                    selectLists.add(staff);
                                    builder_staff_id = staff.id;
                                    select_name = staff.name;
                                    tv_select.setText(getString(R.string.selected) + select_name);
                                    break;
                            }

                            //跟进人添加
                            switch (from) {
                                // When from is 5 this runs in addition to the active switch. In
                                // screening mode only the builder id, name and label change.
                                // Otherwise the staff is appended and the follow-up ids and text
                                // are rebuilt.
                                case 5:
                                    if (isScreening) {
                                        builder_staff_id = staff.id;
                                        select_name = staff.name;
                                        tv_select.setText(getString(R.string.selected) + select_name);
                                    } else {
                                        selectLists.add(staff);
                                        resetFollowsUpSelectText();
                                    }
                                    break;
                            }
                            // Shown after any selection; nothing in this class hides it again.
                            tv_select.setVisibility(View.VISIBLE);
                        } else {
                            // Only active 6 and from 5 remove entries. In other modes a cleared
                            // row leaves selectLists and the id fields unchanged.
                            switch (active) {
                                case 6:
                                    int selectPosition = -1;
                                    // Finds the last entry with the clicked id; -1 means the staff
                                    // was not in selectLists.
                                    for (int i = 0; i < selectLists.size(); i++) {
                                        if (staff.id.equals(selectLists.get(i).id)) {
                                            selectPosition = i;
                                        }
                                    }
                                    if (selectPosition != -1) {
                                        selectLists.remove(selectPosition);
                                    }
                                    resetSelectText();
                                    break;
                            }

                            //跟进人移除
                            switch (from) {
                                case 5:
                                    int selectPosition = -1;
                                    for (int i = 0; i < selectLists.size(); i++) {
                                        // Same search written as a ternary, where the last
                                        // matching index wins. At the follow-up limit an unticked
                                        // row stays unticked and arrives here; the search finds no
                                        // match and only the text is rebuilt.
                                        selectPosition = staff.id.equals(selectLists.get(i).id) ? i : selectPosition;
                                    }
                                    if (selectPosition != -1) {
                                        selectLists.remove(selectPosition);
                                    }
                                    resetFollowsUpSelectText();
                                    break;
                            }
                        }
                    }
                });
            } else {
                state = error;
                resetLayoutState();
            }
        } else {
            state = code_error;
            resetLayoutState();
            Toast.makeText(EmployeeSelectActivity.this, commonRespBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds companions_id and the summary from selectLists. Picks with ids x and y and names N1
     * and N2 give companions_id "x,y," and a label of the selected prefix plus "N1,N2". An empty
     * selection shows the no-companions hint.
     */
    private void resetSelectText() {
        companions_id = "";
        select_name = "";
        if (null != selectLists && selectLists.size() != 0) {
            for (EmployeeListBean.EmployeeList.EmployeeData.StaffListBean beanList : selectLists) {
                companions_id += beanList.id + ",";
                select_name += beanList.name + ",";
            }
            tv_select.setText(getString(R.string.selected) + select_name.substring(0, select_name.length() - 1));
        } else {
            tv_select.setText(getResources().getString(R.string.no_select_workwith));
        }
    }

    /**
     * Same joining for builder screening, but it stores the trimmed ids in followsBeanIds and
     * falls back to the no-builder hint.
     */
    private void resetSelectTextForScreening() {
        followsBeanIds = "";
        select_name = "";
        if (null != selectLists && selectLists.size() != 0) {
            for (EmployeeListBean.EmployeeList.EmployeeData.StaffListBean beanList : selectLists) {
                followsBeanIds += beanList.id + ",";
                select_name += beanList.name + ",";
            }
            followsBeanIds = followsBeanIds.substring(0, followsBeanIds.length() - 1);
            tv_select.setText(getString(R.string.selected) + select_name.substring(0, select_name.length() - 1));
        } else {
            tv_select.setText(getResources().getString(R.string.no_select_builder));
        }
    }


    /**
     * Follow-up version: trims followsBeanIds, shows the joined names, or shows the no-follow-up
     * hint when nothing is chosen.
     */
    private void resetFollowsUpSelectText() {
        followsBeanIds = "";
        select_name = "";
        if (null != selectLists && selectLists.size() != 0) {
            for (EmployeeListBean.EmployeeList.EmployeeData.StaffListBean beanList : selectLists) {
                followsBeanIds += beanList.id + ",";
                select_name += beanList.name + ",";
            }
            followsBeanIds = followsBeanIds.substring(0, followsBeanIds.length() - 1);
            tv_select.setText(getString(R.string.selected) + select_name.substring(0, select_name.length() - 1));
        } else {
            tv_select.setText(getResources().getString(R.string.no_followup_people));
        }
    }

    /**
     * Dispatches the clicks of the views registered in init.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.employee_rl:
                Intent intent = new Intent(EmployeeSelectActivity.this, DepartmentActivity.class);
                startActivity(intent);
            case R.id.employee_add:
                Intent intent_add = new Intent(EmployeeSelectActivity.this, ModEmployeeActivity.class);
                startActivity(intent_add);
                break;
            case R.id.employee_back:
                finish();
                break;
            // Both switches below run, first by active and then by from. Modes 2 and 5 need a
            // chosen id and go through the confirm dialog, mode 6 posts straight away, and mode 10
            // returns the builder to the caller.
            case R.id.tv_submit:
                switch (active) {
                    case 2:
                        if (TextUtils.isEmpty(audit_staff_id)) {
                            Toast.makeText(getApplicationContext(), R.string.pls_choose_shenhe, Toast.LENGTH_LONG).show();
                        } else {
                            showSubmitConfirmDialog();
                        }
                        break;
                    case 5:
                        if (TextUtils.isEmpty(builder_staff_id)) {
                            Toast.makeText(getApplicationContext(), R.string.pls_choose_paigong, Toast.LENGTH_LONG).show();
                        } else {
                            showSubmitConfirmDialog();
                        }
                        break;
                    case 6:
                        // Posts even when no companion is ticked; the companions parameter is then
                        // left out of the request.
                        submitCompanionsForOrder();
                        break;
                    case 10:
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("worker_id", builder_staff_id);
                        resultIntent.putExtra("worker_name", select_name);
                        // Result code 2010, not RESULT_OK, marks a returned pick; the builder's id
                        // and display name travel as worker_id and worker_name.
                        setResult(2010, resultIntent);
                        finish();
                        break;
                }
                // For from 5, screening returns a single follower id and name. Otherwise the whole
                // selectLists is returned as a serializable extra, including rows that were
                // pre-ticked from the caller's list.
                switch (from) {
                    case 5:
                        Intent resultIntent1 = new Intent();
                        if (isScreening) {
                            resultIntent1.putExtra("follower_id", builder_staff_id);
                            resultIntent1.putExtra("follower_name", select_name);
                        } else {
                            resultIntent1.putExtra("followsBeanList", selectLists);
                        }
                        setResult(2010, resultIntent1);
                        finish();
                        break;
                }
                break;
            // Passes the full staff list to the search screen and waits for a single pick under
            // request code 100, which onActivityResult handles. This extra needs StaffListBean to
            // be Parcelable.
            case R.id.ll_search:
                Intent search = new Intent(this, SearchActivity.class);
                search.putExtra("search_type", 104);
                search.putExtra("for_sel", true);
                search.putParcelableArrayListExtra("employee_list", list);
                startActivityForResult(search, 100);
                break;
            case R.id.tv_add:
                // Retry reloads only after a network failure; the collections are cleared first
                // because parseData appends to them.
                switch (state) {
                    case failure:
                        list.clear();
                        keys.clear();
                        datas.clear();
                        getData();
                        break;
                }
                break;
        }
    }

    /**
     * Builds a confirm dialog without a title. Its positive button dismisses it and calls
     * submitOrderToReview, and its negative button only dismisses it.
     */
    private void showSubmitConfirmDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage((getString(R.string.commit_tips)));
        dialog.setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                submitOrderToReview();
            }
        });

        dialog.setNegativeButton(getString(R.string.cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Posts the order action with order_id and active, adding whichever of the auditor and builder
     * ids is set. A code of 0 in both the envelope and ActiveRespBean finishes with RESULT_OK. Any
     * other code shows the server message if there is one and keeps the screen open.
     */
    private void submitOrderToReview() {
        Map<String, String> param = new HashMap<>();
        param.put("order_id", order_id);
        param.put("active", String.valueOf(active));
        if (!TextUtils.isEmpty(audit_staff_id))
            param.put("audit_staff_id", audit_staff_id);
        if (!TextUtils.isEmpty(builder_staff_id))
            param.put("builder_staff_id", builder_staff_id);
        HttpHelper.postRequest(getApplicationContext(), ApiEndpoints.baseUrl + ApiEndpoints.orderActive, param, 1, new HttpCallBackListener() {
            @Override
            public void success(int responseCode, String result) {
                LogUtils.i("order active response:" + result);
                // The same JSON is parsed twice: the envelope for the outer check, then
                // ActiveRespBean for the action result.
                CommonRespBean commonRespBean = JSON.parseObject(result, CommonRespBean.class);
                if (null != commonRespBean && commonRespBean.code == 0) {
                    ActiveRespBean activeRespBean = JSON.parseObject(result, ActiveRespBean.class);
                    if (null != activeRespBean) {
                        if (activeRespBean.code == 0) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            if (!TextUtils.isEmpty(activeRespBean.msg)) {
                                Toast.makeText(getApplicationContext(), activeRespBean.msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                } else {
                    if (null != commonRespBean && !TextUtils.isEmpty(commonRespBean.msg)) {
                        Toast.makeText(getApplicationContext(), commonRespBean.msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // HTTP errors and network failures show no message and leave the screen open.
            @Override
            public void error(int responseCode) {

            }

            @Override
            public void failure() {

            }
        });


    }

    /**
     * Confirm dialog for companions. Its message changes when companions_id is empty, and
     * confirming calls submitCompanionsForOrder.
     */
    private void showSubmitCompanionsConfirmDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(!TextUtils.isEmpty(companions_id) ? (getString(R.string.commit_tips)) : (getString(R.string.select_no_companions)));
        dialog.setPositiveButton(getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                submitCompanionsForOrder();
            }
        });

        dialog.setNegativeButton(getString(R.string.cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Posts the ticked companion ids for the order and closes the screen when the server accepts
     * the envelope.
     */
    private void submitCompanionsForOrder() {
        Map<String, String> param = new HashMap<>();
        param.put("order_id", order_id);
        if (!TextUtils.isEmpty(companions_id))
            param.put("companions", companions_id.substring(0, companions_id.length() - 1));
        HttpHelper.postRequest(getApplicationContext(), ApiEndpoints.baseUrl + ApiEndpoints.orderModCompanions, param, 1, new HttpCallBackListener() {
            @Override
            public void success(int responseCode, String result) {
                LogUtils.i("order active response:" + result);
                CommonRespBean commonRespBean = JSON.parseObject(result, CommonRespBean.class);
                if (null != commonRespBean && commonRespBean.code == 0) {
                    ActiveRespBean activeRespBean = JSON.parseObject(result, ActiveRespBean.class);
                    if (null != activeRespBean) {
                        if (activeRespBean.code == 0) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            if (!TextUtils.isEmpty(activeRespBean.msg)) {
                                Toast.makeText(getApplicationContext(), activeRespBean.msg, Toast.LENGTH_SHORT).show();
                            }
                            // Unlike submitOrderToReview, a non-zero code in ActiveRespBean still
                            // finishes with RESULT_OK after the toast.
                            setResult(RESULT_OK);
                            finish();
                        }
                    }

                } else {
                    // A non-zero envelope code only shows the message, and the screen stays open.
                    if (null != commonRespBean && !TextUtils.isEmpty(commonRespBean.msg)) {
                        Toast.makeText(getApplicationContext(), commonRespBean.msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void error(int responseCode) {

            }

            @Override
            public void failure() {

            }
        });


    }

    // 适配器
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> implements View.OnClickListener {

        /**
         * Used only to get a LayoutInflater for rows.
         */
        private Context mContext;
        /**
         * Holds the same list object passed in from parseData; binding and counting read the outer
         * list directly.
         */
        private List<EmployeeListBean.EmployeeList.EmployeeData.StaffListBean> datas;
        private OnRecyclerViewItemClickListener mOnItemClickListener = null;

        /**
         * Row clicks do nothing at all, not even toggling, while this is null.
         */
        public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }

        public MyAdapter(List<EmployeeListBean.EmployeeList.EmployeeData.StaffListBean> datas, Context context) {
            this.datas = datas;
            this.mContext = context;
        }

        @Override
        public MyAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false because RecyclerView attaches rows itself.
            View view = LayoutInflater.from(mContext).inflate(R.layout.listview_select_item, parent, false);
            return new MyAdapter.MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Reads the name, job and status text from the outer list; the status view is then
            // hidden and the select icon is always shown.
            holder.name.setText(list.get(holder.getAdapterPosition()).name);
            holder.job.setText(list.get(holder.getAdapterPosition()).job);
            holder.status.setText(list.get(holder.getAdapterPosition()).statusTip);
            holder.status.setVisibility(View.GONE);
            holder.iv_select.setVisibility(View.VISIBLE);
            // The icon is chosen from isSelect on every bind, so a recycled row never keeps a
            // previous row's tick.
            if (list.get(position).isSelect) {
                holder.iv_select.setImageResource(R.mipmap.icon_select_select);
            } else {
                holder.iv_select.setImageResource(R.mipmap.icon_default_cicle);
            }
            // A new listener is set on each bind and captures this position and holder. It first
            // updates isSelect for the row according to from, then reports the staff to the
            // activity's listener.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        switch (from) {
                            // Modes 1 and 2 are single choice through setSelectStatus, which
                            // redraws every row.
                            case 1:
                            case 2:
                                setSelectStatus(position);

                                break;
                            case 4://同行人员
                                // Companion mode toggles freely with no limit and redraws only
                                // this row's icon.
                                list.get(position).isSelect = !list.get(position).isSelect;
                                if (list.get(position).isSelect) {
                                    holder.iv_select.setImageResource(R.mipmap.icon_select_select);
                                } else {
                                    holder.iv_select.setImageResource(R.mipmap.icon_default_cicle);
                                }
                                break;
                            case 5://新增跟进人员
                                // Screening turns follow-up picking into single choice.
                                if (isScreening) {
                                    setSelectStatus(position);
                                } else {
                                    // At the limit, a click on an unticked row only shows the
                                    // limit toast. With a limit of 3 and 3 chosen, clicking a
                                    // fourth person leaves them unticked. Clicking one of the
                                    // three forces its flag to false, and the listener then
                                    // removes it, leaving 2.
                                    if (selectLists.size() == mFollowsLimit && !list.get(position).isSelect) {
                                        Toast.makeText(getApplication(), getResources().getString(R.string.employee_sel_tv1) + mFollowsLimit + getResources().getString(R.string.employee_sel_tv2), Toast.LENGTH_SHORT).show();
                                    }
                                    // Below the limit the flag simply toggles.
                                    if (selectLists.size() == mFollowsLimit) {
                                        list.get(position).isSelect = false;
                                    } else {
                                        list.get(position).isSelect = !list.get(position).isSelect;
                                    }
                                    if (list.get(position).isSelect) {
                                        holder.iv_select.setImageResource(R.mipmap.icon_select_select);
                                    } else {
                                        holder.iv_select.setImageResource(R.mipmap.icon_default_cicle);
                                    }
                                }
                                break;
                        }
                        // Called for every mode after the flag change, so the activity listener
                        // sees the new isSelect value.
                        mOnItemClickListener.onItemClick(v, list.get(position));
                    }
                }
            });
        }

        /**
         * Clears every row, then ticks the given one. After the clear its flag is false, so the
         * ternary always yields true, and clicking the ticked row again keeps it ticked. The whole
         * list is then redrawn.
         */
        private void setSelectStatus(int position) {
            if (null != list && list.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).isSelect = false;
                }
                list.get(position).isSelect = !list.get(position).isSelect ? true : false;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            // Counts the outer static list, which parseData fills before creating the adapter.
            return list.size();
        }

        /**
         * Forwards the staff stored as the clicked view's tag to the item listener, if one is set.
         */
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, (EmployeeListBean.EmployeeList.EmployeeData.StaffListBean) v.getTag());
            }
        }

        /**
         * Caches the row's views so binding avoids repeated findViewById calls.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView name;
            TextView job;
            TextView status;
            ImageView icon;
            ImageView iv_select;

            public MyViewHolder(View itemView) {
                super(itemView);
                name = (TextView) itemView.findViewById(R.id.content);
                job = (TextView) itemView.findViewById(R.id.contacts_job);
                status = (TextView) itemView.findViewById(R.id.status);
                icon = (ImageView) itemView.findViewById(R.id.content_icon);
                iv_select = (ImageView) itemView.findViewById(R.id.iv_select);
            }
        }
    }

    //define interface
    public static interface OnRecyclerViewItemClickListener {
        /**
         * Receives the clicked view and that row's staff after its isSelect has been updated.
         */
        void onItemClick(View view, EmployeeListBean.EmployeeList.EmployeeData.StaffListBean staffListBean);
    }

    /**
     * Switches between the list and the placeholder by state. error shows the no-data image with
     * the retry button hidden, and sets the no-data text only for active 2, 5 or from 5. failure
     * shows the no-network image with a reload button, and success shows the list.
     */
    private void resetLayoutState() {
        switch (state) {
            case success:
                list_nodata_rl.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                break;
            case error:
                mListView.setVisibility(View.GONE);
                list_nodata_rl.setVisibility(View.VISIBLE);
                iv_no_data.setImageResource(R.drawable.no_customer);
                switch (active) {
                    case 2:
                        tv_no_data.setText(getResources().getString(R.string.no_data));
                        break;
                    case 5:
                        tv_no_data.setText(getResources().getString(R.string.no_data));
                        break;
                }
                switch (from) {
                    case 5:
                        tv_no_data.setText(getResources().getString(R.string.no_data));
                        break;
                }
                tv_add.setVisibility(View.GONE);
                break;
            case failure:
                mListView.setVisibility(View.GONE);
                list_nodata_rl.setVisibility(View.VISIBLE);
                iv_no_data.setImageResource(R.mipmap.icon_no_net);
                tv_no_data.setText(getResources().getString(R.string.net_wrong));
                tv_add.setText(getResources().getString(R.string.load_aging));
                tv_add.setVisibility(View.VISIBLE);
                break;
            // code_error lands here and changes nothing.
            default:
                break;
        }
    }

    /**
     * Handles the pick returned by the search screen under request code 100 with RESULT_OK. The
     * staff from the "staff" extra is merged into selectLists and the row flags, first by active
     * and then by from. list is the same object the adapter reads, so notifyDataSetChanged shows
     * the change.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK && null != data) {
            Bundle extras = data.getExtras();
            // The pick arrives as a Parcelable and is a different object from the matching entry
            // in list, so rows are found by comparing ids.
            EmployeeListBean.EmployeeList.EmployeeData.StaffListBean staffListBean = extras.getParcelable("staff");
            switch (active) {
                case 2:
                    // Single-choice auditor mode: a pick already in selectLists changes nothing,
                    // while a new one replaces the selection and unticks every other row.
                    boolean flag = false;
                    if (null != selectLists && selectLists.size() != 0) {
                        for (int i = 0; i < selectLists.size(); i++) {
                            if (staffListBean.id.equals(selectLists.get(i).id)) {
                                flag = true;
                                break;
                            }
                        }
                        if (!flag) {
                            if (null != selectLists && selectLists.size() != 0) {
                                selectLists.clear();
                                selectLists.add(staffListBean);
                                audit_staff_id = staffListBean.id;
                                select_name = staffListBean.name;
                                tv_select.setText(getString(R.string.selected) + select_name);

                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).id.equals(staffListBean.id)) {
                                        list.get(i).isSelect = true;
                                    } else {
                                        list.get(i).isSelect = false;
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // With nothing chosen yet, the pick is added and only the matching row's
                        // flag is set.
                        selectLists.add(staffListBean);
                        audit_staff_id = staffListBean.id;
                        select_name = staffListBean.name;
                        tv_select.setText(getString(R.string.selected) + select_name);

                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).id.equals(staffListBean.id)) {
                                list.get(i).isSelect = true;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // Builder mode follows the same rules as mode 2 but fills builder_staff_id.
                case 5:
                    boolean flag5 = false;
                    if (null != selectLists && selectLists.size() != 0) {
                        for (int i = 0; i < selectLists.size(); i++) {
                            if (staffListBean.id.equals(selectLists.get(i).id)) {
                                flag5 = true;
                                break;
                            }
                        }
                        if (!flag5) {
                            if (null != selectLists && selectLists.size() != 0) {
                                selectLists.clear();
                                selectLists.add(staffListBean);
                                builder_staff_id = staffListBean.id;
                                select_name = staffListBean.name;
                                tv_select.setText(getString(R.string.selected) + select_name);

                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).id.equals(staffListBean.id)) {
                                        list.get(i).isSelect = true;
                                    } else {
                                        list.get(i).isSelect = false;
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        selectLists.add(staffListBean);
                        builder_staff_id = staffListBean.id;
                        select_name = staffListBean.name;
                        tv_select.setText(getString(R.string.selected) + select_name);

                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).id.equals(staffListBean.id)) {
                                list.get(i).isSelect = true;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
                // Companion mode appends the pick unless its id is already chosen, ticks its row,
                // and then always rebuilds companions_id and the summary.
                case 6:
                    boolean flag6 = false;
                    if (null != selectLists && selectLists.size() != 0) {
                        for (int i = 0; i < selectLists.size(); i++) {
                            if (staffListBean.id.equals(selectLists.get(i).id)) {
                                flag6 = true;
                                break;
                            }
                        }
                        if (!flag6) {
                            selectLists.add(staffListBean);
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).id.equals(staffListBean.id)) {
                                    list.get(i).isSelect = true;
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        selectLists.add(staffListBean);
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).id.equals(staffListBean.id)) {
                                list.get(i).isSelect = true;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    resetSelectText();
                    break;
                // Screening builder mode, single choice with the same rules as mode 2.
                case 10:
                    boolean flag10 = false;
                    if (null != selectLists && selectLists.size() != 0) {
                        for (int i = 0; i < selectLists.size(); i++) {
                            if (staffListBean.id.equals(selectLists.get(i).id)) {
                                flag10 = true;
                                break;
                            }
                        }
                        if (!flag10) {
                            if (null != selectLists && selectLists.size() != 0) {
                                selectLists.clear();

                                selectLists.add(staffListBean);
                                builder_staff_id = staffListBean.id;
                                select_name = staffListBean.name;
                                tv_select.setText(getString(R.string.selected) + select_name);

                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).id.equals(staffListBean.id)) {
                                        list.get(i).isSelect = true;
                                    } else {
                                        list.get(i).isSelect = false;
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        selectLists.add(staffListBean);
                        builder_staff_id = staffListBean.id;
                        select_name = staffListBean.name;
                        tv_select.setText(getString(R.string.selected) + select_name);

                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).id.equals(staffListBean.id)) {
                                list.get(i).isSelect = true;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    break;
            }
            // Runs after the active switch, for follow-up mode.
            switch (from) {
                case 5:
                    boolean flag5 = false;
                    if (null != selectLists && selectLists.size() != 0) {
                        // At the limit the pick is refused with the toast, and the method returns
                        // before the summary update and the visibility change.
                        if (selectLists.size() == mFollowsLimit) {
                            Toast.makeText(getApplication(), getResources().getString(R.string.employee_sel_tv1) + mFollowsLimit + getResources().getString(R.string.employee_sel_tv2), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        for (int i = 0; i < selectLists.size(); i++) {
                            if (staffListBean.id.equals(selectLists.get(i).id)) {
                                flag5 = true;
                                break;
                            }
                        }
                        if (!flag5) {
                            // Screening replaces the selection with a new bean that holds only id
                            // and name, ticks just that row, and returns early. So followsBeanIds
                            // is not rebuilt, and tv_select was already set directly.
                            if (isScreening) {
                                builder_staff_id = staffListBean.id;
                                select_name = staffListBean.name;
                                tv_select.setText(getString(R.string.selected) + select_name);

                                EmployeeListBean.EmployeeList.EmployeeData.StaffListBean bean = new EmployeeListBean.EmployeeList.EmployeeData.StaffListBean();
                                bean.id = staffListBean.id;
                                bean.name = staffListBean.name;
                                selectLists.clear();
                                selectLists.add(bean);

                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).id.equals(staffListBean.id)) {
                                        list.get(i).isSelect = true;
                                    } else {
                                        list.get(i).isSelect = false;
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                return;
                            } else {
                                // Without screening, the pick is appended and its row ticked. A
                                // pick that is already chosen is skipped, but the summary is still
                                // rebuilt.
                                selectLists.add(staffListBean);
                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).id.equals(staffListBean.id)) {
                                        list.get(i).isSelect = true;
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }

                        }
                    } else {
                        // With an empty selection the same screening and append paths apply,
                        // without the limit check.
                        if (isScreening) {
                            builder_staff_id = staffListBean.id;
                            select_name = staffListBean.name;
                            tv_select.setText(getString(R.string.selected) + select_name);

                            EmployeeListBean.EmployeeList.EmployeeData.StaffListBean bean = new EmployeeListBean.EmployeeList.EmployeeData.StaffListBean();
                            bean.id = staffListBean.id;
                            bean.name = staffListBean.name;
                            selectLists.clear();
                            selectLists.add(bean);

                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).id.equals(staffListBean.id)) {
                                    list.get(i).isSelect = true;
                                } else {
                                    list.get(i).isSelect = false;
                                }
                            }
                            adapter.notifyDataSetChanged();
                            return;
                        } else {
                            selectLists.add(staffListBean);
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).id.equals(staffListBean.id)) {
                                    list.get(i).isSelect = true;
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }

                    }
                    // Rebuilds followsBeanIds and the label for the non-screening path.
                    resetFollowsUpSelectText();
                    break;
            }
            // Reached for every mode except the early returns in the from 5 branch.
            tv_select.setVisibility(View.VISIBLE);
        }
    }
}
