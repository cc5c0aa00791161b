/*
 * Lets the user pick sub-managers from the company's staff and saves that choice to the server. On
 * create it fetches departments and staff with loadSubManagers. parseResponse flattens them into
 * the static allStaff list, records where each department starts for the header decoration, and
 * marks staff whose ids the server already lists as chosen. Taps in the full list or the search
 * list flip a bean's isSelect flag inside StaffAdapter, and the activity's listener keeps
 * selectedIds, selectedNames and the "selected" label in step. The submit button joins the ids and
 * posts them through saveSubManagers. loadState, refreshLoadState and showEmptyState switch
 * between the list and the empty or no-network panel.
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
import com.fentevik.iot_device.bean.mine.SubManagerRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.fentevik.iot_device.view.DepartmentDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SubManagerSelectActivity extends Activity implements View.OnClickListener{
    private static final String TAG = "SubManagerSelectActivity";
    /**
     * Flat list of every staff bean across all departments, in department order. It is static, so
     * onCreate and parseResponse clear it before refilling it. The main adapter and the search
     * filter both read these same bean objects.
     */
    private static ArrayList<SubManagerRespBean.DataBean.ListBean.StaffListBean> allStaff = new ArrayList<>();
    /**
     * Beans from allStaff whose name contains the current search text, rebuilt on every text
     * change.
     */
    private ArrayList<SubManagerRespBean.DataBean.ListBean.StaffListBean> searchResults;

    private StaffAdapter adapter;
    private String userId;
    private String token;
    private LinearLayout searchLayout;
    private EditText searchEdit;
    private RecyclerView employeeList;
    private RecyclerView searchList;
    private ImageView clearIcon;
    private ImageView backIcon;
    private ImageView addIcon;
    private ImageView tipsIcon;
    private TextView titleView;
    private TextView selectText;
    private TextView submitText;
    private RelativeLayout noDataLayout;
    private ImageView noDataIcon;
    private TextView noDataText;
    private TextView addText;

    /**
     * Maps the allStaff index of each department's first staff member to that department's name,
     * so DepartmentDecoration can draw a header above that row.
     */
    private Map<Integer, String> departmentNames = new HashMap<Integer,String>();
    /**
     * Keyed by the department's position in the server list, from 0 upward; each value is a copy
     * of that department's staff list.
     */
    private Map<Integer,List<SubManagerRespBean.DataBean.ListBean.StaffListBean>> staffByDepartment = new HashMap<Integer, List<SubManagerRespBean.DataBean.ListBean.StaffListBean>>();
    /**
     * Ids of the chosen staff, in the order they were picked. The server's selectedIDs replace it
     * on load, list taps add and remove entries, and submit joins it into the posted string.
     */
    private ArrayList<String> selectedIds = new ArrayList<>();
    /**
     * Names kept alongside selectedIds and used for the "selected" label. Its size is the count
     * checked against maxSelect in StaffAdapter. It is static and is recreated in initViews.
     */
    private static List<String> selectedNames;
    private DepartmentDecoration itemDecoration;
    private int loadState;//0:success  1:no_staff  2:not connect net  3:error data
    /**
     * Most staff that may be selected at once; parseResponse overwrites it with the server's
     * supportNum.
     */
    private int maxSelect = 3;
    /**
     * Explanation text from the server, shown by the tips icon only when it is non-empty.
     */
    private String tips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submanager_select);
        MyApplication3.getInstance().addActivity(this);
        initViews();
        // With a network, the shared collections are emptied before the request so a reopened
        // screen does not show the previous visit's staff. Without a network, the no-network panel
        // and its reload button are shown instead.
        if(NetworkUtils.isNetworkAvailable(this)){
            allStaff.clear();
            departmentNames.clear();
            staffByDepartment.clear();
            loadSubManagers();
        }else {
            Toast.makeText(this,R.string.net_unconnect,Toast.LENGTH_SHORT).show();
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

    private void initViews() {
        // uid and token are read from preferences with "" as the default when they are missing.
        userId = (String) PrefsUtils.getValue(this,"uid","");
        token = (String) PrefsUtils.getValue(this,"token","");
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

        submitText.setText(getResources().getString(R.string.confirm));
        titleView.setText(getResources().getString(R.string.choose_sub_manager));

        // A fresh list on each create, because the static field would otherwise carry names over
        // from an earlier instance.
        selectedNames = new ArrayList<String>();
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires onTextChanged with an empty string, which swaps
                // back to the full list.
                searchEdit.setText("");
                clearIcon.setVisibility(View.GONE);
                showEmptyState(3);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text hides the keyboard and reruns the search on each keystroke.
                // Empty text hides the clear icon, shows the full list again and refreshes it so
                // that selections made in the search list appear there.
                if (s.length() != 0) {
                    if (!clearIcon.isShown()) {
                        clearIcon.setVisibility(View.VISIBLE);
                    }
                    if (TextUtils.isEmpty(s)) {
                        Toast.makeText(SubManagerSelectActivity.this, R.string.search_hint, Toast.LENGTH_SHORT).show();
                    } else {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(),
                                0);
                        searchStaff(s.toString());
                    }
                } else {
                    if (clearIcon.isShown()) {
                        clearIcon.setVisibility(View.INVISIBLE);
                    }
                    searchList.setVisibility(View.GONE);
                    employeeList.setVisibility(View.VISIBLE);
                    showEmptyState(3);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void loadSubManagers(){
        // Posts with no parameters and request code 1. A parsed response goes to parseResponse, an
        // error code shows the "no sub-manager" panel (state 1), and a transport failure shows the
        // no-network panel (state 2).
        HttpHelper.postRequestWithTag(getApplicationContext(),TAG + " submanager list:", ApiEndpoints.backupBaseUrl + ApiEndpoints.aclSetting,null,1,
                new HttpCallBackListener() {
                    @Override
                    public void success(int requestCode, String response) {
                        parseResponse(response);
                    }

                    @Override
                    public void error(int errorCode) {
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
     * Rebuilds all list state from the server JSON. It is parsed first as CommonRespBean to check
     * code, where 0 means success, and then parsed again as the full SubManagerRespBean. A null
     * body, null data or empty department list yields state 1. A nonzero code yields state 3 and
     * toasts the server message.
     */
    private void parseResponse(String response){
        selectedNames.clear();
        allStaff.clear();
        departmentNames.clear();
        staffByDepartment.clear();
        CommonRespBean baseBean = JSON.parseObject(response, CommonRespBean.class);
        if(baseBean.code == 0){
            SubManagerRespBean fullBean = JSON.parseObject(response, SubManagerRespBean.class);
            if(fullBean == null || fullBean.data == null || fullBean.data.list == null || fullBean.data.list.size() == 0){
                loadState = 1;
                refreshLoadState();
                return;
            }
            maxSelect = fullBean.data.supportNum;
            tips = fullBean.data.tips;
            // When the server sends no selectedIDs, the previous selectedIds list is kept.
            if(fullBean.data.selectedIDs != null){
                selectedIds = fullBean.data.selectedIDs;
            }

            List<SubManagerRespBean.DataBean.ListBean> list = new ArrayList<>();
            list.addAll(fullBean.data.list);
            for(int i = 0 ; i < list.size() ; i ++){
                List<SubManagerRespBean.DataBean.ListBean.StaffListBean> staffList = new ArrayList<SubManagerRespBean.DataBean.ListBean.StaffListBean>();
                for(int j = 0 ; j < list.get(i).staffList.size() ; j ++){
                    staffList.add(list.get(i).staffList.get(j));
                }
                staffByDepartment.put(i,staffList);
            }
            // Each department's header key is allStaff.size() before its staff are appended. For
            // example, department A with 2 staff and B with 3 give keys 0 and 2. A department with
            // no staff gets the same key as the next department, whose name then replaces it.
            for(int i = 0 ; i < staffByDepartment.size() ; i ++){
                departmentNames.put(allStaff.size(),list.get(i).departmentName);
                for(int j = 0 ; j < staffByDepartment.get(i).size() ; j ++){
                    // Marks a bean as selected when its id equals any entry in selectedIds, and
                    // records its name. The inner loop stops at the first match.
                    if(selectedIds != null){
                        for(int m = 0 ; m <selectedIds.size(); m ++){
                            if(selectedIds.get(m).equals(staffByDepartment.get(i).get(j).id)){
                                staffByDepartment.get(i).get(j).isSelect = true;
                                selectedNames.add(staffByDepartment.get(i).get(j).name);
                                break;
                            }
                        }
                    }
                    allStaff.add(staffByDepartment.get(i).get(j));
                }
            }
            if(allStaff == null || allStaff.size() == 0){
                loadState = 1;
                refreshLoadState();
            }else {
                loadState = 0;
                refreshLoadState();
            }

            // On a reload the old decoration is removed before a new one is added; otherwise each
            // reload would stack another set of headers.
            if(adapter != null){
                employeeList.removeItemDecoration(itemDecoration);
            }
            adapter = new StaffAdapter(allStaff,SubManagerSelectActivity.this);
            itemDecoration =new DepartmentDecoration(SubManagerSelectActivity.this,Color.GRAY,0.5f,0.5f);
            itemDecoration.setDepartmentNames(departmentNames);
            // The header height is 40dp, converted to pixels for the current screen density.
            itemDecoration.setHeaderHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, getResources().getDisplayMetrics()));
            employeeList.addItemDecoration(itemDecoration);
            LinearLayoutManager manager = new LinearLayoutManager(SubManagerSelectActivity.this);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            employeeList.setLayoutManager(manager);
            employeeList.setHasFixedSize(true);
            employeeList.setAdapter(adapter);
            // StaffAdapter has already flipped isSelect before calling this, so true means the
            // item was just chosen and false means it was just cleared. The label is rebuilt by
            // joining names with commas and dropping the final comma, e.g. "Ann,Bo," becomes
            // "Ann,Bo". An empty list shows the no-selection text.
            adapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view, SubManagerRespBean.DataBean.ListBean.StaffListBean itemData) {
                    if(itemData.isSelect){
                        selectedNames.add(itemData.name);
                        selectedIds.add(itemData.id);
                        String names = "";
                        for (int j = 0; j < selectedNames.size(); j++) {
                            names = names + selectedNames.get(j) + ",";
                        }
                        if (!TextUtils.isEmpty(names)) {
                            selectText.setText(getResources().getString(R.string.selected) + names.substring(0, names.length() - 1));
                        } else {
                            selectText.setText(getResources().getString(R.string.companyinfo_no_select));
                        }
                        selectText.setVisibility(View.VISIBLE);
                    }else {
                        // remove(Object) drops only the first equal entry from each list.
                        selectedNames.remove(itemData.name);
                        selectedIds.remove(itemData.id);
                        String names = "";
                        for (int j = 0; j < selectedNames.size(); j++) {
                            names = names + selectedNames.get(j) + ",";
                        }
                        if (!TextUtils.isEmpty(names)) {
                            selectText.setText(getResources().getString(R.string.selected) + names.substring(0, names.length() - 1));
                        } else {
                            selectText.setText(getResources().getString(R.string.companyinfo_no_select));
                        }
                    }
                }
            });
            // Drops preselected ids that match no staff member in any department. It uses
            // Iterator.remove so the list can shrink while it is being walked without a
            // ConcurrentModificationException.
            Iterator<String> it = selectedIds.iterator();
            while (it.hasNext()) {
                String id = it.next();
                int isExit = -1;
                for(int m = 0 ; m < staffByDepartment.size(); m ++){
                    for(int n = 0 ; n < staffByDepartment.get(m).size(); n ++){
                        if(id.equals(staffByDepartment.get(m).get(n).id)){
                            isExit = 1;
                            break;
                        }
                    }
                }
                if(isExit == -1){
                    it.remove();
                }
            }
            // Sets the label from the names marked during parsing, before the user taps anything.
            String names = "";
            for (int j = 0; j < selectedNames.size(); j++) {
                names = names + selectedNames.get(j) + ",";
            }
            if (!TextUtils.isEmpty(names)) {
                selectText.setText(getResources().getString(R.string.selected) + names.substring(0, names.length() - 1));
            } else {
                selectText.setText(getResources().getString(R.string.companyinfo_no_select));
            }
        }else {
            loadState = 3;
            refreshLoadState();
            Toast.makeText(this,baseBean.msg,Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Rebuilds selectedIds and selectedNames in allStaff order from each bean's isSelect flag,
     * then rewrites the label the same way the click handlers do.
     */
    private void syncSelection(){
        selectedIds.clear();
        selectedNames.clear();
        for(int i = 0; i < allStaff.size(); i ++){
            if(allStaff.get(i).isSelect){
                selectedIds.add(allStaff.get(i).id);
                selectedNames.add(allStaff.get(i).name);
            }
        }
        String names = "";
        for (int j = 0; j < selectedNames.size(); j++) {
            names = names + selectedNames.get(j) + ",";
        }
        if (!TextUtils.isEmpty(names)) {
            selectText.setText(getResources().getString(R.string.selected) + names.substring(0, names.length() - 1));
        } else {
            selectText.setText(getResources().getString(R.string.companyinfo_no_select));
        }
    }

    /**
     * Matching is a case-sensitive substring test on name. The results hold the same bean objects
     * as allStaff, so toggling one here changes the full list too.
     */
    private void searchStaff(String str) {
        searchResults = new ArrayList<>();
        for(int i = 0 ; i < allStaff.size(); i ++){
            if(allStaff.get(i).name.contains(str)){
                searchResults.add(allStaff.get(i));
            }
        }
        // Results show in a new adapter with the same selection handling as the full list. No
        // match shows the empty-search panel over an empty adapter.
        if(searchResults.size() > 0){
            employeeList.setVisibility(View.GONE);
            searchList.setVisibility(View.VISIBLE);
            showEmptyState(0);
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            searchList.setLayoutManager(manager);
            StaffAdapter searchAdapter = new StaffAdapter(searchResults,this);
            searchList.setAdapter(searchAdapter);
            searchAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view, SubManagerRespBean.DataBean.ListBean.StaffListBean itemData) {
                    if(itemData.isSelect){
                        selectedNames.add(itemData.name);
                        selectedIds.add(itemData.id);
                        String names = "";
                        for (int j = 0; j < selectedNames.size(); j++) {
                            names = names + selectedNames.get(j) + ",";
                        }
                        if (!TextUtils.isEmpty(names)) {
                            selectText.setText(getResources().getString(R.string.selected) + names.substring(0, names.length() - 1));
                        } else {
                            selectText.setText(getResources().getString(R.string.companyinfo_no_select));
                        }
                        selectText.setVisibility(View.VISIBLE);
                    }else {
                        selectedNames.remove(itemData.name);
                        selectedIds.remove(itemData.id);
                        String names = "";
                        for (int j = 0; j < selectedNames.size(); j++) {
                            names = names + selectedNames.get(j) + ",";
                        }
                        if (!TextUtils.isEmpty(names)) {
                            selectText.setText(getResources().getString(R.string.selected) + names.substring(0, names.length() - 1));
                        } else {
                            selectText.setText(getResources().getString(R.string.companyinfo_no_select));
                        }
                    }
                }
            });
        }else {
            employeeList.setVisibility(View.GONE);
            searchList.setVisibility(View.VISIBLE);
            showEmptyState(1);
            LinearLayoutManager manager = new LinearLayoutManager(this);
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            searchList.setLayoutManager(manager);
            StaffAdapter searchAdapter = new StaffAdapter(searchResults,this);
            searchList.setAdapter(searchAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.employee_add:
                // Request code 105 makes onActivityResult reload the list when that screen
                // returns.
                startActivityForResult(new Intent(SubManagerSelectActivity.this, ModEmployeeActivity.class),105);
                break;
            case R.id.employee_rl:
                //点开部门管理
                startActivity(new Intent(this,DepartmentActivity.class));
                break;
            case R.id.employee_back:
                finish();
                break;
            case R.id.employee_tips:
                if(!TextUtils.isEmpty(tips)){
                    showTips(tips);
                }
                break;
            // tv_add is the reload button on the empty panel, and it only acts in the no-network
            // state (2).
            case R.id.tv_add:
                switch (loadState){
                    case 2://netErr
                        loadSubManagers();
                        break;
                }
                break;
            case R.id.tv_submit:
                // Joins ids with commas and adds no comma after the last one, e.g. ["7","9"] gives
                // "7,9". An empty selection posts "".
                String ids = "";
                for(int i = 0; i < selectedIds.size(); i ++){
                    if(i != (selectedIds.size() - 1)){
                        ids = ids + selectedIds.get(i) + ",";
                    }else {
                        ids = ids + selectedIds.get(i);
                    }
                }
                saveSubManagers(ids);
                break;
        }
    }

    /**
     * Builds a one-button dialog titled with the sub-manager label that shows the server's tips
     * text; its single button only dismisses it.
     */
    private void showTips(String tips) {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(getString(R.string.string_submanager));
        dialog.setTitleVisibility(View.VISIBLE);
        dialog.setNegativeButtonVisibility(View.GONE);
        dialog.setButtonDividerVisibility(View.GONE);
        dialog.setMessage(tips);
        dialog.setPositiveButton(this.getResources().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Asks for confirmation and then posts the ids. They are joined with a trailing comma, which
     * substring then removes.
     */
    private void showCommitDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(getString(R.string.commit_tips));
        dialog.setPositiveButton(this.getResources().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String ids = "";
                for(int i = 0; i < selectedIds.size(); i ++){
                    ids = ids + selectedIds.get(i) + ",";
                }
                saveSubManagers(ids.substring(0,ids.length() -1));
            }
        });
        dialog.setNegativeButton(this.getResources().getString(R.string.cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Posts the comma-separated ids as staff_ids with request code 100. A code of 0 returns
     * RESULT_OK and closes the screen; any other code toasts the server message when there is one.
     * Network errors and failures do nothing.
     */
    private void saveSubManagers(String ids){
        Map<String,String> map = new HashMap<>();
        map.put("staff_ids",ids);
        HttpHelper.postRequestWithTag(getApplicationContext(),TAG + " save submanagers:", ApiEndpoints.backupBaseUrl + ApiEndpoints.aclSave,map,100,
                new HttpCallBackListener() {
            @Override
            public void success(int requestCode, String response) {
                CommonRespBean baseBean = JSON.parseObject(response, CommonRespBean.class);
                if(baseBean.code == 0){
                    setResult(RESULT_OK);
                    finish();
                }else {
                    if(!TextUtils.isEmpty(baseBean.msg)){
                        Toast.makeText(getApplicationContext(),baseBean.msg,Toast.LENGTH_SHORT).show();
                    }
                }
            }
                    @Override
                    public void error(int errorCode) {
                    }

                    @Override
                    public void failure() {
                    }
                });
        }

    /**
     * Panel states used while searching: 0 and 3 hide the panel, 1 shows the empty-search message
     * without the reload button, and 2 shows the no-network message with the reload button.
     */
    private void showEmptyState(int position) {
        switch (position) {
            case 0://search start
                noDataLayout.setVisibility(View.GONE);
                break;
            case 1://search empty
                noDataLayout.setVisibility(View.VISIBLE);
                noDataIcon.setImageResource(R.drawable.no_customer);
                noDataText.setText(getResources().getString(R.string.sub_select_tv));
                addText.setVisibility(View.GONE);
                break;
            case 2://no net
                employeeList.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                noDataIcon.setImageResource(R.mipmap.icon_no_net);
                noDataText.setText(getResources().getString(R.string.net_unconnect));
                addText.setText(getResources().getString(R.string.load_aging));
                addText.setVisibility(View.VISIBLE);
                break;
            case 3:
                noDataLayout.setVisibility(View.GONE);
                break;
        }
    }
    /**
     * Applies loadState to the views: 0 shows the list, 1 shows the no-sub-manager panel, and 2
     * shows the no-network panel with reload. 3 changes nothing here; parseResponse reports that
     * case with a toast.
     */
    private void refreshLoadState(){
        switch (loadState){
            case 0://Load success
                noDataLayout.setVisibility(View.GONE);
                employeeList.setVisibility(View.VISIBLE);
                break;
            case 1://Load no data
                employeeList.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                noDataIcon.setImageResource(R.drawable.no_customer);
                noDataText.setText(getResources().getString(R.string.no_sub_manager));
                addText.setVisibility(View.GONE);
                break;
            case 2://Load no net
                employeeList.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                noDataIcon.setImageResource(R.mipmap.icon_no_net);
                noDataText.setText(getResources().getString(R.string.net_unconnect));
                addText.setText(getResources().getString(R.string.load_aging));
                addText.setVisibility(View.VISIBLE);
                break;
            case 3://Load Err Data
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For code 100, a serialized staff list replaces allStaff. syncSelection then recomputes
        // ids and names from its flags before the adapter redraws.
        if(requestCode == 100 && data != null){
            allStaff = (ArrayList<SubManagerRespBean.DataBean.ListBean.StaffListBean>) data.getSerializableExtra("submanager_list");
            syncSelection();
            adapter.notifyDataSetChanged();
        }else if(requestCode == 105){//刷新列表
            loadSubManagers();
        }
    }

    /**
     * Callback from StaffAdapter, given the tapped bean after its isSelect flag has been flipped.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, SubManagerRespBean.DataBean.ListBean.StaffListBean data);
    }

    /**
     * Shows staff beans with a name, job, optional sub-manager tag and a select circle. It holds
     * the list it was given rather than a copy, so flag changes land in the caller's beans.
     */
    public class StaffAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        private List<SubManagerRespBean.DataBean.ListBean.StaffListBean> items;
        private Context context;

        public StaffAdapter(List<SubManagerRespBean.DataBean.ListBean.StaffListBean> items, Context context) {
            this.items = items;
            this.context = context;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindStaffViewHolder((StaffViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createStaffViewHolder(parent, viewType);
        }

        public StaffViewHolder createStaffViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.listview_select_item, parent, false);
            return new StaffViewHolder(view);
        }

        /**
         * Status text is filled in but kept hidden, and the select icon is always shown. The tag
         * label appears only when the bean's tag is non-empty, and it always reads as the
         * sub-manager string rather than the tag's own text.
         */
        public void bindStaffViewHolder(final StaffViewHolder holder, final int position) {
            holder.nameText.setText(items.get(holder.getAdapterPosition()).name);

            holder.jobText.setText(items.get(holder.getAdapterPosition()).job);
            holder.statusText.setText(items.get(holder.getAdapterPosition()).statusTip);
            holder.statusText.setVisibility(View.GONE);
            holder.selectIcon.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(items.get(holder.getAdapterPosition()).tag)){
                holder.tagText.setVisibility(View.VISIBLE);
                holder.tagText.setText(getResources().getString(R.string.string_submanager));
            }else {
                holder.tagText.setVisibility(View.GONE);
            }
            if (items.get(position).isSelect) {
                holder.selectIcon.setImageResource(R.mipmap.icon_select_select);
            } else {
                holder.selectIcon.setImageResource(R.mipmap.icon_default_cicle);
            }

            // Taps do nothing until a listener is set. Selecting a new item is refused with a
            // toast once selectedNames already holds maxSelect names; e.g. with a limit of 3 and
            // three names chosen, a fourth tap changes nothing. Otherwise the icon changes right
            // away, the flag flips, and the listener updates the shared lists.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        if (!items.get(position).isSelect) {
                            int count = selectedNames.size();
                            if(count == maxSelect){
                                Toast.makeText(context,getResources().getString(R.string.sub_select_tv2) + maxSelect,Toast.LENGTH_SHORT).show();
                                return;
                            }
                            holder.selectIcon.setImageResource(R.mipmap.icon_select_select);
                        } else {
                            holder.selectIcon.setImageResource(R.mipmap.icon_default_cicle);
                        }
                        // The flag must flip before the listener call, because the listener reads
                        // it to decide whether to add or remove.
                        items.get(position).isSelect = !items.get(position).isSelect;
                        listener.onItemClick(v, items.get(position));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onClick(View v) {
            // Passes on the bean stored as the clicked view's tag.
            if (null != listener) {
                listener.onItemClick(v, (SubManagerRespBean.DataBean.ListBean.StaffListBean) v.getTag());
            }
        }


        private OnRecyclerViewItemClickListener listener = null;

        public void setOnItemClickListener(OnRecyclerViewItemClickListener onItemClickListener) {
            this.listener = onItemClickListener;
        }

        /**
         * Swaps in a new list and redraws every row.
         */
        public void setData(List<SubManagerRespBean.DataBean.ListBean.StaffListBean> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        /**
         * Holds the row views looked up once from listview_select_item so binding does not repeat
         * findViewById.
         */
        class StaffViewHolder extends RecyclerView.ViewHolder {
            TextView nameText;
            TextView tagText;
            TextView jobText;
            TextView statusText;
            ImageView contentIcon;
            ImageView selectIcon;

            public StaffViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.content);
                tagText = (TextView) itemView.findViewById(R.id.employee_tag);
                jobText = (TextView) itemView.findViewById(R.id.contacts_job);
                statusText = (TextView) itemView.findViewById(R.id.status);
                contentIcon = (ImageView) itemView.findViewById(R.id.content_icon);
                selectIcon = (ImageView) itemView.findViewById(R.id.iv_select);
            }
        }
    }
}
