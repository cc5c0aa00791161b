/*
 * Lets the user pick staff members for one management role and posts the chosen IDs to the server.
 * onCreate reads the role type, the already chosen staff and the per-role limits from the
 * launching intent, then requests the staff list grouped by department. parseResponse flattens the
 * groups into allStaff, records where each department starts for the header decoration, marks the
 * already chosen staff and builds the adapter. Taps in the main list or in the name-filtered
 * search list flip the isSelect flag on the same staff objects, and the click callbacks copy each
 * change into selectedNames and selectedIds, which feed the summary text and the submit request.
 * The loadState value decides whether the list, the empty panel or the network error panel is
 * shown.
 */
package com.fentevik.iot_device.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.DepartmentActivity;
import com.fentevik.iot_device.activity.ModEmployeeActivity;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.PermissionManageBean;
import com.fentevik.iot_device.bean.mine.SubManagerRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.fentevik.iot_device.view.DepartmentDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * description:子管理设置
 */
public class NewSubManagerSelectActivity extends Activity implements View.OnClickListener{

    /**
     * Static, so every instance of this screen shares it; initViews replaces it on each creation
     * and parseResponse clears it. Its size is the count that bindItem compares with maxSelect.
     */
    private static List<String> selectedNames;
    private static final String TAG = "SubManagerSelectActivity";
    /**
     * Static flat list of every fetched staff member in department order, built by parseResponse.
     * The main adapter holds this list, and searchStaff filters it, so both show the same objects.
     */
    private static ArrayList<SubManagerRespBean.DataBean.ListBean.StaffListBean> allStaff
            = new ArrayList<>();    //按部门分类的员工名单
    private LinearLayout searchLayout;
    private EditText searchEdit;    //搜索员工信息
    private ImageView clearIcon;    //清除搜索文字
    private RecyclerView employeeList;  //主界面员工名单
    private RecyclerView searchList;    //搜索员工名单
    private ImageView backIcon, addIcon, tipsIcon;  //分别为返回、添加、说明图标
    private TextView titleView, selectText, submitText; //标题、已选员工、提交按钮
    private RelativeLayout noDataLayout;    //没有数据的情况
    private ImageView noDataIcon;  //没有数据或网络错误时的图标
    private TextView noDataText, addText;    //没有数据时的描述，以及刷新和添加按钮
    private StaffAdapter adapter;
    private DepartmentDecoration itemDecoration;

    /**
     * Key is the index in allStaff of the first staff member of each department. For example,
     * departments of 2 and 3 people give keys 0 and 2. DepartmentDecoration reads it to draw the
     * headers.
     */
    private Map<Integer, String> departmentNames    //以位置为键存储部门名
            = new HashMap<>();
    /**
     * Key is the department's position in the response list, from 0 upward. parseResponse loops
     * from 0 to size() - 1, so the keys must stay contiguous.
     */
    private Map<Integer, List<SubManagerRespBean.DataBean.ListBean.StaffListBean>> staffByDepartment //按部门存储的员工
            = new HashMap<>();

    /**
     * Starts with the IDs passed in through the intent. parseResponse then drops any ID not found
     * in the fetched list, and the item callbacks add or remove IDs as the user taps.
     */
    private ArrayList<String> selectedIds = new ArrayList<>(); //已选员工ID
    private ArrayList<SubManagerRespBean.DataBean.ListBean.StaffListBean> searchResults;
    /**
     * loadState also takes the value 3 when the server answers with a non-zero code;
     * refreshLoadState has no case for 3, so the views stay as they were.
     */
    private int loadState, unusedIndex;     //0正常显示，1无数据，2网络错误

    //提交传入的员工信息，展示tips, 最大选取数量,管理类型（子管理员、销售经理、...）
    private ArrayList<PermissionManageBean.DataBean.ListBean.StaffListBean> subManagers;
    /**
     * Pairs of role and limit; initViews takes maxSelect from the entry whose role matches
     * manageType.
     */
    private ArrayList<PermissionManageBean.DataBean.ConfBean> limits;
    /**
     * maxSelect stays 3 when no limits entry matches. manageType is -1 when the extra is missing,
     * and -1 takes the same branch as any type other than 1 or 2.
     */
    private int maxSelect = 3, manageType;
    private String tips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submanager_select);
        // Registers this activity with the application-wide activity list.
        MyApplication3.getInstance().addActivity(this);

        initViews();

        // The list is only requested when a network is available. The static collections are
        // cleared first because an earlier instance of this screen may have filled them.
        if (NetworkUtils.isNetworkAvailable(this)) {
            allStaff.clear();
            departmentNames.clear();
            staffByDepartment.clear();
            loadSubManagers();
        } else {
            Toast.makeText(this, R.string.net_unconnect, Toast.LENGTH_SHORT).show();
            // State 2 shows the network error panel with a retry button; tapping it reaches
            // onClick, which reloads only in state 2.
            loadState = 2;
            refreshLoadState();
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

    /**
     * 初始化View
     */
    private void initViews() {
        // Both extras are cast without a check and are null when missing; readSelectedIds and the
        // limits loops test for null before using them.
        subManagers = (ArrayList<PermissionManageBean.DataBean.ListBean.StaffListBean>)
                getIntent().getSerializableExtra("sub_manage");
        limits = (ArrayList<PermissionManageBean.DataBean.ConfBean>)
                getIntent().getSerializableExtra("limit");
        manageType = getIntent().getIntExtra("manage_type", -1);   //1:子管理员, 2:销售经理, 其他:服务经理
        // Must run after subManagers is assigned above, because it reads that list.
        readSelectedIds();

        searchLayout = (LinearLayout) findViewById(R.id.employee_search);
        searchEdit = (EditText) findViewById(R.id.et_content);
        clearIcon = (ImageView) findViewById(R.id.iv_clear);
        employeeList = (RecyclerView) findViewById(R.id.employee_lv);
        searchList = (RecyclerView) findViewById(R.id.search_recyclerView);
        backIcon = (ImageView) findViewById(R.id.employee_back);
        addIcon = (ImageView) findViewById(R.id.employee_add);
        tipsIcon = (ImageView) findViewById(R.id.employee_tips);
        titleView = (TextView) findViewById(R.id.employee_title);
        selectText = (TextView) findViewById(R.id.tv_select);
        submitText = (TextView) findViewById(R.id.tv_submit);
        noDataLayout = (RelativeLayout) findViewById(R.id.list_nodata_rl);
        noDataIcon = (ImageView) findViewById(R.id.air_nodata_iv);
        noDataText = (TextView) findViewById(R.id.tv_no_data);
        addText = (TextView) findViewById(R.id.tv_add);

        searchLayout.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        addIcon.setOnClickListener(this);
        tipsIcon.setOnClickListener(this);
        submitText.setOnClickListener(this);
        addText.setOnClickListener(this);

        int i;
        submitText.setText(getResources().getString(R.string.confirm));
        if (manageType == 1) {
            titleView.setText(getResources().getString(R.string.choose_sub_manager));
            if (limits != null && limits.size() > 0) {
                // Every entry is scanned, so the last entry with a matching role wins: entries
                // (role 1, limit 2) then (role 1, limit 5) give maxSelect 5.
                for (i = 0; i < limits.size(); i++) {
                    if (limits.get(i).role == 1) {
                        maxSelect = limits.get(i).limit;
                    }
                }
            }
        } else if (manageType == 2) {
            titleView.setText(getResources().getString(R.string.choose_sale_manager));
            if (limits != null && limits.size() > 0) {
                for (i = 0; i < limits.size(); i++) {
                    if (limits.get(i).role == 3) {
                        maxSelect = limits.get(i).limit;
                    }
                }
            }
        } else {
            titleView.setText(getResources().getString(R.string.choose_service_manager));
            if (limits != null && limits.size() > 0) {
                for (i = 0; i < limits.size(); i++) {
                    if (limits.get(i).role == 4) {
                        maxSelect = limits.get(i).limit;
                    }
                }
            }
        }

        // A fresh list on each creation, so names chosen in an earlier instance do not count
        // against maxSelect.
        selectedNames = new ArrayList<>();
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
                clearIcon.setVisibility(View.GONE);
                // Mode 3 hides the empty panel without touching either list.
                showEmptyState(3);
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so each keystroke hides the keyboard and runs a new search
                // on the full current text.
                if (s.length() != 0) {
                    if (!clearIcon.isShown()) {
                        clearIcon.setVisibility(View.VISIBLE);
                    }
                    if (TextUtils.isEmpty(s)) {
                        Toast.makeText(NewSubManagerSelectActivity.this, R.string.search_hint,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        //隐藏键盘
                        InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                        searchStaff(s.toString());
                    }
                } else {
                    if (clearIcon.isShown()) {
                        clearIcon.setVisibility(View.INVISIBLE);
                    }
                    //显示正常显示全部部门人员
                    searchList.setVisibility(View.GONE);
                    employeeList.setVisibility(View.VISIBLE);
                    showEmptyState(3);
                    if (adapter != null) {
                        // Selections made in the search list changed the shared staff objects, so
                        // the main list is redrawn to show their new state.
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 读取传過來的员工ID
     */
    private void readSelectedIds() {
        // Copies the IDs in the order they were passed in; duplicates in the intent list would be
        // copied too.
        if (subManagers != null && subManagers.size() > 0) {
            for (int i = 0; i < subManagers.size(); i++) {
                selectedIds.add(subManagers.get(i).id);
            }
        }
    }

    /**
     * 请求子管理员列表
     */
    private void loadSubManagers() {
        Map<String, String> params = new HashMap<>();
        // The "from" value of 3 is sent with every request for this list.
        params.put("from", "3");
        HttpHelper.postRequestWithTag(getApplicationContext(),
                "SubManagerSelectActivity submanager list:",
                ApiEndpoints.baseUrl + ApiEndpoints.staffList,
                params,
                1,
                new HttpCallBackListener() {
                    @Override
                    public void success(int responseCode, String responseJson) {
                        parseResponse(responseJson);
                    }

                    @Override
                    public void error(int responseCode) {
                        // An HTTP error status shows the no-data panel, while a transport failure
                        // below shows the retry panel.
                        loadState = 1;
                        refreshLoadState();
                    }

                    @Override
                    public void failure() {
                        loadState = 2;
                        refreshLoadState();
                    }
                });
    }

    /**
     * 解析子管理员列表
     * @param responseJson
     */
    private void parseResponse(String responseJson) {
        // Everything is cleared before rebuilding, so a reload (for example after returning from
        // adding an employee) does not append a second copy of the staff.
        selectedNames.clear();
        allStaff.clear();
        departmentNames.clear();
        staffByDepartment.clear();
        // The body is parsed twice: first as the common envelope to read code and msg, then as the
        // typed staff response only when code is 0.
        CommonRespBean respBean = JSON.parseObject(responseJson, CommonRespBean.class);
        if (respBean.code == 0) {
            SubManagerRespBean staffRespBean =
                    JSON.parseObject(responseJson, SubManagerRespBean.class);
            if (staffRespBean != null && staffRespBean.data != null &&
                    staffRespBean.data.list != null &&
                    staffRespBean.data.list.size() != 0) {
                // Kept for the tips icon; onClick opens the dialog only when this is non-empty.
                tips = staffRespBean.data.tips;
                List<SubManagerRespBean.DataBean.ListBean> modList = new ArrayList<>();
                modList.addAll(staffRespBean.data.list);
                // Copies each department's staff into a new list stored under the department's
                // index; a department whose staffList is null would throw here.
                for (int i = 0; i < modList.size(); i++) {
                    List<SubManagerRespBean.DataBean.ListBean.StaffListBean> staffList =
                            new ArrayList<>();
                    for (int j = 0; j < modList.get(i).staffList.size(); j++) {
                        staffList.add(modList.get(i).staffList.get(j));
                    }
                    staffByDepartment.put(i, staffList);
                }

                for (int i = 0; i < staffByDepartment.size(); i++) {
                    // The header key is the size of allStaff before this department's staff are
                    // appended. For example, with 2 staff already added, the next department's
                    // name goes under key 2.
                    departmentNames.put(allStaff.size(), modList.get(i).departmentName);
                    for (int j = 0; j < staffByDepartment.get(i).size(); j++) {
                        // Staff whose ID appears in selectedIds are marked selected. Their names
                        // are added in response order, not in the order of selectedIds.
                        if (selectedIds != null) {
                            for (int m = 0; m < selectedIds.size(); m++) {
                                if (selectedIds.get(m).equals(staffByDepartment.get(i).get(j).id)) {
                                    //展示给用户已选员工
                                    staffByDepartment.get(i).get(j).isSelect = true;
                                    selectedNames.add(staffByDepartment.get(i).get(j).name);
                                    break;
                                }
                            }
                        }
                        allStaff.add(staffByDepartment.get(i).get(j));
                    }
                }

                // allStaff is empty when every department in the response has no staff, and then
                // the no-data panel is shown.
                if (allStaff == null || allStaff.size() == 0) {
                    loadState = 1;
                    refreshLoadState();     //展示没有数据
                } else {
                    loadState = 0;
                    refreshLoadState();     //列表显示数据
                }

                // On a reload the old decoration is removed before a new one is added; without
                // this step each department header would be drawn once per load.
                if (adapter != null) {
                    employeeList.removeItemDecoration(itemDecoration);
                }
                adapter = new StaffAdapter(allStaff, this);
                itemDecoration = new DepartmentDecoration(this,
                        Color.GRAY, 0.5f, 0.5f);
                itemDecoration.setDepartmentNames(departmentNames);
                // The 40 dp header height is converted to pixels for the current screen density.
                itemDecoration.setHeaderHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        40, getResources().getDisplayMetrics()));
                employeeList.addItemDecoration(itemDecoration);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                employeeList.setLayoutManager(linearLayoutManager);
                employeeList.setHasFixedSize(true);
                employeeList.setAdapter(adapter);

                // By the time this runs, the adapter has already flipped isSelect, so true means
                // the item was just chosen and false means it was just cleared.
                adapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
                    @Override
                    public void onItemClick(View view, SubManagerRespBean.DataBean.ListBean.StaffListBean staffItem) {
                        String selected = "";
                        if (staffItem.isSelect) {
                            selectedNames.add(staffItem.name);
                            selectedIds.add(staffItem.id);
                            for (int i = 0; i < selectedNames.size(); i++) {
                                // Names are joined with a trailing comma, which the substring
                                // below drops: ["A","B"] gives "A,B," and then "A,B".
                                selected = selected + selectedNames.get(i) + ",";
                            }
                            if (!TextUtils.isEmpty(selected)) {
                                selectText.setText(getResources().getString(R.string.selected) +
                                        selected.substring(0, selected.length() - 1));
                            } else {
                                selectText.setText(getResources().getString(R.string.empty));
                            }
                            selectText.setVisibility(View.VISIBLE);
                        } else {
                            // remove(Object) deletes the first equal entry, so two staff with the
                            // same name share one slot in this list.
                            selectedNames.remove(staffItem.name);
                            selectedIds.remove(staffItem.id);
                            for (int i = 0; i < selectedNames.size(); i++) {
                                selected = selected + selectedNames.get(i) + ",";
                            }
                            if (!TextUtils.isEmpty(selected)) {
                                selectText.setText(getResources().getString(R.string.selected) +
                                        selected.substring(0, selected.length() - 1));
                            } else {
                                selectText.setText(getResources().getString(R.string.empty));
                            }
                        }
                    }
                });

                // Drops every passed-in ID that matches no fetched staff member, so the IDs
                // submitted later are limited to staff in the current list.
                Iterator<String> iterator1 = selectedIds.iterator();
                while (iterator1.hasNext()) {
                    boolean isExist = false;
                    String item = iterator1.next();
                    for (int i = 0; i < staffByDepartment.size(); i++) {
                        for (int j = 0; j < staffByDepartment.get(i).size(); j++) {
                            if (item.equals(staffByDepartment.get(i).get(j).id)) {
                                isExist = true;
                                break;
                            }
                        }
                    }
                    if (!isExist) {
                        // Iterator.remove is used because removing from selectedIds inside its own
                        // loop would otherwise throw ConcurrentModificationException.
                        iterator1.remove();
                    }
                }
                // The summary is built from the names marked during the pass above, before the
                // user has tapped anything.
                String selected = "";
                for (int i = 0; i < selectedNames.size(); i++) {
                    selected = selected + selectedNames.get(i) + ",";
                }
                if (!TextUtils.isEmpty(selected)) {
                    selectText.setText(getResources().getString(R.string.selected) +
                            selected.substring(0, selected.length() - 1));
                } else {
                    selectText.setText(getResources().getString(R.string.empty));
                }
            } else {
                // A successful response with no department list shows the no-data panel.
                loadState = 1;
                refreshLoadState();
            }
        } else {
            // For a non-zero code the server's msg is shown as a toast, and the views keep their
            // current state.
            loadState = 3;
            refreshLoadState();
            Toast.makeText(this, respBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 同步选中员工
     */
    private void syncSelection() {
        // Rebuilds both selection lists from the isSelect flags, in allStaff order, then redraws
        // the summary. This discards any order in which the user picked items.
        String selected = "";
        selectedIds.clear();
        selectedNames.clear();
        for (int i = 0; i < allStaff.size(); i++) {
            if (allStaff.get(i).isSelect) {
                selectedIds.add(allStaff.get(i).id);
                selectedNames.add(allStaff.get(i).name);
            }
        }

        for (int i = 0; i < selectedNames.size(); i++) {
            selected = selected + selectedNames.get(i) + ",";
        }
        if (!TextUtils.isEmpty(selected)){
            selectText.setText(getResources().getString(R.string.selected) + selected.substring(0,
                    selected.length()-1));
        }else {
            selectText.setText(getResources().getString(R.string.empty));
        }
    }

    /**
     * 搜索员工
     * @param name
     */
    private void searchStaff(String name) {
        // A case-sensitive substring match on name: "an" matches "Daniel" but not "Andy". The
        // results are the same objects as in allStaff, so toggling one here also changes the main
        // list.
        searchResults = new ArrayList<>();
        for (int i = 0; i < allStaff.size(); i++) {
            if (allStaff.get(i).name.contains(name)) {
                searchResults.add(allStaff.get(i));
            }
        }

        if (searchResults.size() > 0) {
            employeeList.setVisibility(View.GONE);
            searchList.setVisibility(View.VISIBLE);
            showEmptyState(0);  //显示正常数据
            LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this);
            linearLayoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
            searchList.setLayoutManager(linearLayoutManager2);
            // A new adapter is made for each search, so the results always match the current text.
            StaffAdapter searchAdapter2 = new StaffAdapter(searchResults, this);
            searchList.setAdapter(searchAdapter2);

            searchAdapter2.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view, SubManagerRespBean.DataBean.ListBean.StaffListBean staffItem) {
                    String selected = "";
                    // Same update as the main list's callback: the adapter has already flipped
                    // isSelect, and this mirrors the change into the name and ID lists and the
                    // summary.
                    if (staffItem.isSelect) {
                        selectedNames.add(staffItem.name);
                        selectedIds.add(staffItem.id);
                        for (int i = 0; i < selectedNames.size(); i++) {
                            selected = selected + selectedNames.get(i) + ",";
                        }
                        if (!TextUtils.isEmpty(selected)) {
                            selectText.setText(getResources().getString(R.string.selected) +
                                    selected.substring(0, selected.length() - 1));
                        } else {
                            selectText.setText(getResources().getString(R.string.empty));
                        }
                        selectText.setVisibility(View.VISIBLE);
                    } else {
                        selectedNames.remove(staffItem.name);
                        selectedIds.remove(staffItem.id);
                        for (int i = 0; i < selectedNames.size(); i++) {
                            selected = selected + selectedNames.get(i) + ",";
                        }
                        if (!TextUtils.isEmpty(selected)) {
                            selectText.setText(getResources().getString(R.string.selected) +
                                    selected.substring(0, selected.length() - 1));
                        } else {
                            selectText.setText(getResources().getString(R.string.empty));
                        }
                    }
                }
            });
        } else {
            // With no match the search list still gets an empty adapter, so the results of the
            // previous search are cleared, and mode 1 shows the no-staff message.
            employeeList.setVisibility(View.GONE);
            searchList.setVisibility(View.VISIBLE);
            showEmptyState(1);  //显示没有数据
            LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(this);
            linearLayoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
            searchList.setLayoutManager(linearLayoutManager2);
            StaffAdapter searchAdapter2 = new StaffAdapter(searchResults, this);
            searchList.setAdapter(searchAdapter2);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.employee_back:
                finish();
                break;
            case R.id.employee_add: //添加员工
                // Request code 105 makes onActivityResult reload the list, whatever result the add
                // screen returns.
                startActivityForResult(new Intent(this, ModEmployeeActivity.class), 105);
                break;
            case R.id.employee_rl:  //部门管理
                Intent intent = new Intent(this, DepartmentActivity.class);
                startActivity(intent);
                break;
            case R.id.employee_tips:    //tips
                // The tips text comes from the last successful list response; before that it is
                // null and the tap does nothing.
                if (!TextUtils.isEmpty(tips)) {
                    showTips(tips);
                }
                break;
            case R.id.tv_submit:    //提交选择
                // IDs are joined with commas and no trailing comma: ["7","9"] gives "7,9". With
                // nothing selected an empty string is submitted.
                String ids = "";
                for (int i = 0; i < selectedIds.size(); i++) {
                    if (i != selectedIds.size() - 1) {
                        ids = ids + selectedIds.get(i) + ",";
                    } else {
                        ids = ids + selectedIds.get(i);
                    }
                }
                saveSubManagers(ids);
                break;
            case R.id.tv_add:   //加载/刷新
                // Only the network error state reloads from this button; in state 1 the button is
                // hidden.
                switch (loadState) {
                    case 2:
                        loadSubManagers();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 展示说明框
     * @param content tips
     */
    private void showTips(String content) {
        // A single-button dialog: the negative button and the divider are hidden, and the positive
        // button only dismisses it.
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(getString(R.string.string_submanager));
        dialog.setTitleVisibility(View.VISIBLE);
        dialog.setNegativeButtonVisibility(View.GONE);
        dialog.setButtonDividerVisibility(View.GONE);
        dialog.setMessage(content);
        dialog.setPositiveButton(getResources().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 提交选择前展示提示框
     */
    private void showCommitDialog() {
        // A confirmation dialog with OK and cancel; only OK submits the selection.
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(getString(R.string.commit_tips));
        dialog.setPositiveButton(getResources().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                //进行添加
                String ids = "";
                for (int i = 0; i < selectedIds.size(); i++) {
                    ids = ids + selectedIds.get(i) + ",";
                }

                // Needs at least one selected ID: with none, ids is empty and substring(0, -1)
                // throws StringIndexOutOfBoundsException.
                saveSubManagers(ids.substring(0, ids.length() - 1));
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 保存子管理员权限
     * @param ids 员工ID
     */
    private void saveSubManagers(String ids) {
        Map<String, String> params = new HashMap<>();
        params.put("staff_ids", ids);
        // The role follows the manage type as in initViews: role 1 for type 1, role 3 for type 2
        // and role 4 for any other.
        if (manageType == 1) {
            params.put("role", String.valueOf(1));
        } else if (manageType == 2) {
            params.put("role", String.valueOf(3));
        } else {
            params.put("role", String.valueOf(4));
        }

        // Posted with tag 100; the body carries the comma-joined staff IDs and the role number
        // chosen above.
        HttpHelper.postRequestWithTag(getApplicationContext(),
                "SubManagerSelectActivity save submanagers:",
                ApiEndpoints.baseUrl + ApiEndpoints.aclSave,
                params,
                100,
                new HttpCallBackListener() {
                    @Override
                    public void success(int responseCode, String responseJson) {
                        CommonRespBean respBean = JSON.parseObject(responseJson,
                                CommonRespBean.class);
                        // Code 0 returns RESULT_OK to the caller and closes the screen; any other
                        // code keeps the screen open and shows msg when it is non-empty.
                        if (respBean.code == 0) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            if (!TextUtils.isEmpty(respBean.msg)) {
                                Toast.makeText(getApplicationContext(), respBean.msg,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    // HTTP errors and transport failures leave the screen as it is, with no
                    // message.
                    @Override
                    public void error(int responseCode) {

                    }

                    @Override
                    public void failure() {

                    }
                });
    }

    /**
     * 显示没有数据布局
     * @param loadState 0隐藏，1没有员工，2网络故障，3隐藏
     */
    private void showEmptyState(int loadState) {
        // The parameter hides the field of the same name, so this method depends only on its
        // argument. Modes 0 and 3 both hide the panel, and mode 1 uses a different message from
        // refreshLoadState's no-data case.
        switch (loadState) {
            case 0:
                noDataLayout.setVisibility(View.GONE);
                break;
            case 1:
                noDataLayout.setVisibility(View.VISIBLE);
                noDataIcon.setImageResource(R.drawable.no_customer);
                noDataText.setText(getResources().getString(R.string.sub_select_tv));
                addText.setVisibility(View.GONE);
                break;
            case 2:
                // Mode 2 also hides the main list, so only the error panel and its retry button
                // remain.
                employeeList.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                noDataIcon.setImageResource(R.mipmap.icon_no_net);
                noDataText.setText(getResources().getString(R.string.net_wrong));
                addText.setText(getResources().getString(R.string.load_aging));
                addText.setVisibility(View.VISIBLE);
                break;
            case 3:
                noDataLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 展示不同员工状态
     * 状态为0，1和2
     */
    private void refreshLoadState() {
        // Reads the loadState field; any value other than 0, 1 or 2 leaves every view as it is.
        switch (loadState) {
            case 0: //显示正常员工数据
                noDataLayout.setVisibility(View.GONE);
                employeeList.setVisibility(View.VISIBLE);
                break;
            case 1:     //无数据
                employeeList.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                noDataIcon.setImageResource(R.drawable.no_customer);
                noDataText.setText(getResources().getString(R.string.no_data));
                addText.setVisibility(View.GONE);
                break;
            case 2:     //网络加载失败
                employeeList.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                noDataIcon.setImageResource(R.mipmap.icon_no_net);
                noDataText.setText(getResources().getString(R.string.net_wrong));
                addText.setText(getResources().getString(R.string.load_aging));
                addText.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 takes a replacement staff list from the result extras, rebuilds the
        // selection from its flags and redraws the main list.
        if (requestCode == 100 && data != null) {
            allStaff = (ArrayList<SubManagerRespBean.DataBean.ListBean.StaffListBean>)
                    data.getSerializableExtra("submanager_list");
            syncSelection();
            adapter.notifyDataSetChanged();
        } else if (requestCode == 105) {
            loadSubManagers();
        }
    }

    /**
     * 子管理员适配器
     */
    public class StaffAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        /**
         * Set through setOnItemClickListener; each row's click handler in bindItem does nothing
         * while this is null.
         */
        private OnRecyclerViewItemClickListener itemClickListener= null;
        /**
         * Holds the list passed in by reference, so the adapter sees later changes to that list
         * when it is notified.
         */
        private List<SubManagerRespBean.DataBean.ListBean.StaffListBean> items;
        private Context context;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((StaffViewHolder)holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        /**
         * 适配器
         * @param items 员工列表
         * @param context
         */
        public StaffAdapter(List<SubManagerRespBean.DataBean.ListBean.StaffListBean> items, Context context) {
            this.items = items;
            this.context = context;
        }

        /**
         * Casts the clicked view's tag to a staff item and passes it on when a listener is set;
         * bindItem sets a separate click handler on each row.
         */
        @Override
        public void onClick(View v) {
            if (itemClickListener!= null){
                itemClickListener.onItemClick(v,(SubManagerRespBean.DataBean.ListBean.StaffListBean) v.getTag());
            }
        }

        public void setOnItemClickListener(OnRecyclerViewItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        /**
         * Swaps in another list and redraws every row.
         */
        public void replaceItems(List<SubManagerRespBean.DataBean.ListBean.StaffListBean> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        /**
         * 创建item
         * @param parent
         * @param viewType
         * @return
         */
        public StaffViewHolder createItemView(ViewGroup parent, final int viewType) {
            // The row is inflated without attaching it to the parent, because RecyclerView adds
            // the view itself.
            View v = LayoutInflater.from(context).inflate(R.layout.listview_select_item, parent,
                    false);
            StaffViewHolder viewHolder = new StaffViewHolder(v);
            return viewHolder;
        }

        /**
         * 绑定item
         * @param holder 数据
         * @param position 位置
         */
        public void bindItem(final StaffViewHolder holder, final int position) {
            holder.nameText.setText(items.get(holder.getAdapterPosition()).name);
            holder.jobText.setText(items.get(holder.getAdapterPosition()).job);
            holder.statusText.setText(items.get(holder.getAdapterPosition()).statusTip);
            // The status text is set but always hidden, and the selection icon is always shown.
            holder.statusText.setVisibility(View.GONE);
            holder.selectIcon.setVisibility(View.VISIBLE);
            // Any non-empty tag shows the fixed sub-manager label, not the text of the tag itself.
            if (!TextUtils.isEmpty(items.get(holder.getAdapterPosition()).tag)) {
                holder.tagText.setVisibility(View.VISIBLE);
                holder.tagText.setText(getResources().getString(R.string.string_submanager));
            } else {
                holder.tagText.setVisibility(View.GONE);
            }

            // The icon is set from isSelect on every bind, so a recycled row never keeps the icon
            // of its previous item.
            if (items.get(position).isSelect) {
                holder.selectIcon.setImageResource(R.mipmap.icon_select_select);
            } else {
                holder.selectIcon.setImageResource(R.mipmap.icon_default_cicle);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // The limit is only checked when selecting; clearing a selection is always
                        // allowed.
                        if (!items.get(position).isSelect) {
                            // Counts the names already selected. For example, with maxSelect 3 and
                            // 3 names chosen, the tap shows the role's limit message followed by 3
                            // and leaves the flag unchanged.
                            if (selectedNames.size() >= maxSelect) {
                                if (manageType == 1) {
                                    Toast.makeText(context, getResources().getString(R.string.sub_select_tv2) +
                                            maxSelect, Toast.LENGTH_SHORT).show();
                                } else if (manageType == 2) {
                                    Toast.makeText(context, getResources().getString(R.string.sub_select_tv3) +
                                            maxSelect, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, getResources().getString(R.string.sub_select_tv4) +
                                            maxSelect, Toast.LENGTH_SHORT).show();
                                }
                                return;
                            }
                            // The icon is updated at once, without a rebind, before the flag is
                            // flipped below.
                            holder.selectIcon.setImageResource(R.mipmap.icon_select_select);
                        } else {
                            holder.selectIcon.setImageResource(R.mipmap.icon_default_cicle);
                        }
                        // The flag is flipped before the listener is called, so the callback sees
                        // the new state.
                        items.get(position).isSelect = !items.get(position).isSelect;
                        itemClickListener.onItemClick(v, items.get(position));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Holds the row views found once when the row is inflated, so binding does not search the
         * layout again.
         */
        class StaffViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;  //员工姓名
            TextView tagText;    //该员工已有的身份
            TextView jobText;   //该员工职位
            TextView statusText;
            ImageView contentIcon;  //图标
            ImageView selectIcon;   //选择状态

            public StaffViewHolder(View view) {
                super(view);
                nameText = (TextView) view.findViewById(R.id.content);
                tagText = (TextView) view.findViewById(R.id.employee_tag);
                jobText = (TextView) view.findViewById(R.id.contacts_job);
                statusText = (TextView) view.findViewById(R.id.status);
                contentIcon = (ImageView) view.findViewById(R.id.content_icon);
                selectIcon = (ImageView) view.findViewById(R.id.iv_select);
            }
        }
    }

    /**
     * Called after a row's isSelect flag has been flipped, with the staff item that changed.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, SubManagerRespBean.DataBean.ListBean.StaffListBean staffItem);
    }
}
