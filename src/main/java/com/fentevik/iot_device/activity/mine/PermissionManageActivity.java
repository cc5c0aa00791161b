/*
 * Shows the staff who hold each management role, grouped under role headers, and lets the user add
 * or remove role holders. refreshData clears the shared collections and calls loadPermissions,
 * which posts to the acl/manage endpoint; on success, handleResponse copies each role's staff into
 * staffGroups, flattens them into allStaff, and records a header name in roleNames at each role's
 * first flat index, then rebuilds the adapter and header decoration. The add button opens a
 * three-option dialog built from confList; each option starts NewSubManagerSelectActivity for a
 * result, and any RESULT_OK reloads the list. deletePermission posts a staff id and reloads on
 * success. The adapter reads the static allStaff directly, so that list must be cleared before
 * every refill.
 */
package com.fentevik.iot_device.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.EmployeeListBean;
import com.fentevik.iot_device.bean.PermissionManageBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.CustomGifView;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.fentevik.iot_device.view.DepartmentDecoration;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 权限管理
 */
public class PermissionManageActivity extends Activity implements View.OnClickListener {
    /**
     * Looked up by hand in initViews rather than injected, so initViews must run before
     * refreshData touches it.
     */
    private RecyclerView recyclerView;

    /**
     * Replaced on every successful load together with itemDecoration.
     */
    private MyAdapter adapter;
    /**
     * Kept so the previous decoration can be removed before a new one is added; RecyclerView
     * stacks decorations, so headers would otherwise be drawn more than once.
     */
    private DepartmentDecoration itemDecoration;

    /**
     * Loading overlay: shown while a request is pending and hidden in both the success and error
     * callbacks of loadPermissions.
     */
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.permission_no_data_rl)
    private RelativeLayout noDataLayout;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;
    @ViewInject(R.id.actionbar_add_device1)
    private ImageView addButton;

    private Dialog dialog;
    /**
     * Read from the "select_employee" extra, defaulting to 0 when the extra is absent.
     */
    private int employeeIndex;
    /**
     * Roles in server order. It is null until the first successful response, which is why the
     * add-dialog handlers check it for null.
     */
    private List<PermissionManageBean.DataBean.ListBean> roleList;
    /**
     * Role options from the response's conf array. The add dialog reads indices 0 to 2, so it
     * needs at least three entries.
     */
    private ArrayList<PermissionManageBean.DataBean.ConfBean> confList = new ArrayList<>();
    /**
     * Maps the flat index in allStaff of each role's first staff member to that role's name; the
     * decoration uses it to draw a header above that row.
     */
    private Map<Integer, String> roleNames = new HashMap<>();
    /**
     * Static, so it is shared by every instance of this activity, and the adapter binds and counts
     * from it. Each reload clears it first so entries from the previous load are not repeated.
     */
    private static ArrayList<PermissionManageBean.DataBean.ListBean.StaffListBean> allStaff = new ArrayList<>();
    /**
     * Maps a role's index in roleList to a copy of that role's staff list.
     */
    private Map<Integer, List<PermissionManageBean.DataBean.ListBean.StaffListBean>> staffGroups = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before ViewUtils.inject so the annotated views exist when they
        // are looked up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_manage);
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(PermissionManageActivity.this);

        actionBar.initialize(this);
        actionBar.updateActionBarTitle(getResources().getString(R.string.permission_manager));
        backButton.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);

        // The loading GIF view lives inside the loading overlay, so it is found through that
        // layout.
        CustomGifView gifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        gifView.setMovieResource(R.drawable.loading_gif);
        // initViews runs first because the offline branch of refreshData hides recyclerView.
        initViews();
        refreshData();
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Online: show the loader, empty all three collections, and notify the adapter so the list
        // shows zero rows while the request is pending. Offline: toast and show only the retry
        // layout.
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (loadingLayout.getVisibility() == View.GONE) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
            noNetLayout.setVisibility(View.GONE);
            allStaff.clear();
            roleNames.clear();
            staffGroups.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            loadPermissions();
        } else {
            Toast.makeText(this, R.string.net_unconnect, Toast.LENGTH_SHORT).show();
            loadingLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 初始化view
     */
    private void initViews() {
        // The default of 0 applies when the launching intent carries no "select_employee" extra.
        employeeIndex = getIntent().getIntExtra("select_employee", 0);
        recyclerView = (RecyclerView) findViewById(R.id.permission_lv);
        // The retry button sits inside noNetLayout; its click runs refreshData through onClick.
        Button netBtn = (Button) noNetLayout.findViewById(R.id.net_try);
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        netBtn.setOnClickListener(this);
    }

    /**
     * 加载人员权限列表
     */
    private void loadPermissions() {
        // Posts with no parameters. Both callbacks hide the loader; only the success path fills
        // the list.
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl + "acl/manage?", null, 0, new HttpCallBackListener2() {
            @Override
            public void success(int responseCode, String s) {
                loadingLayout.setVisibility(View.GONE);
                handleResponse(s);
            }

            @Override
            public void error(HttpException e) {
                loadingLayout.setVisibility(View.GONE);
                // Exception code 0 is handled like being offline: the list and empty layouts are
                // hidden and the retry layout is shown. Any other code only shows a toast.
                if (e.getExceptionCode() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.GONE);
                    noNetLayout.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(PermissionManageActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 处理服务器返回数据
     */
    private void handleResponse(String s) {
        // The body is parsed twice: first as CommonRespBean to read code and msg, then as the full
        // PermissionManageBean, but only when code is 0.
        CommonRespBean respBean = JSON.parseObject(s, CommonRespBean.class);
        if (respBean.code == 0) {
            final PermissionManageBean permissionManageBean = JSON.parseObject(s, PermissionManageBean.class);
            // A new list replaces roleList on each load, so the add-dialog handlers always look up
            // roles from the latest response.
            roleList = new ArrayList<>();
            roleList.addAll(permissionManageBean.data.list);
            confList.clear();
            confList.addAll(permissionManageBean.data.conf);

            // Copies each role's staffList into staffGroups under the role's index in roleList.
            for (int i = 0; i < roleList.size(); i++) {
                List<PermissionManageBean.DataBean.ListBean.StaffListBean> list = new ArrayList<>();
                for(int j=0;j<roleList.get(i).staffList.size();j++){
                    list.add(roleList.get(i).staffList.get(j));
                }
                staffGroups.put(i, list);
            }
            // Before adding role i's staff, it records the role name at the current allStaff size.
            // Example: role A with 2 staff and role B with 3 gives roleNames {0: A, 2: B} and 5
            // rows. If a role has no staff, the next role is recorded at the same key and replaces
            // it, so only the later name is kept.
            for (int i=0; i<staffGroups.size(); i++) {
                roleNames.put(allStaff.size(), roleList.get(i).roleName);
                for (int j=0; j<staffGroups.get(i).size(); j++) {
                    allStaff.add(staffGroups.get(i).get(j));
                }
            }
            // The list is only built when at least one staff member exists; otherwise the no-data
            // layout is shown.
            if(allStaff.size() > 0) {
                noDataLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // A non-null adapter means an earlier load added a decoration, and that decoration
                // is removed here.
                if(adapter != null) {
                    recyclerView.removeItemDecoration(itemDecoration);
                }
                adapter = new MyAdapter(allStaff,PermissionManageActivity.this);
                itemDecoration = new DepartmentDecoration(PermissionManageActivity.this, Color.GRAY, 0.5f, 0.5f);
                itemDecoration.setDepartmentNames(roleNames);
                // Converts 40 dp to pixels for the header height. For example, at a display
                // density of 2.0 this gives 80 px.
                int itemHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
                itemDecoration.setHeaderHeight(itemHeaderHeight);
                recyclerView.addItemDecoration(itemDecoration);
                // A vertical LinearLayoutManager is set up again on each load, along with the new
                // adapter.
                LinearLayoutManager layoutManager = new LinearLayoutManager(PermissionManageActivity.this);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(adapter);
            }else {
                recyclerView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        } else if (respBean.code == 404) {
            Toast.makeText(this, respBean.msg, Toast.LENGTH_SHORT).show();
            PrefsUtils.putValue(PermissionManageActivity.this, "mobile", "");
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
        } else {
            Toast.makeText(this, respBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a ConfirmDialog whose positive button dismisses the dialog and then calls
     * deletePermission with the given staff id. The negative button only dismisses it.
     */
    private void showDeleteConfirm(final String staffId,final int groupIndex) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(PermissionManageActivity.this);
        // 8 is the value of View.GONE, so the dialog's title is hidden.
        confirmDialog.setTitleVisibility(8);
        confirmDialog.setMessage(PermissionManageActivity.this.getResources().getString(R.string.confirm_delete));
        confirmDialog.setPositiveButton(PermissionManageActivity.this.getResources()
                .getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                deletePermission(staffId,groupIndex);
            }
        });
        confirmDialog.setNegativeButton(PermissionManageActivity.this.getResources().getString(R.string.cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The add button checks the network before opening the dialog; the retry button reruns
        // refreshData.
        switch (view.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.net_try:
                refreshData();
                break;
            case R.id.actionbar_add_device1:
                if (NetworkUtils.isNetworkAvailable(this)) {
                    showAddDialog();
                } else {
                    AppUtils.showToast(PermissionManageActivity.this, null, R.string.net_unconnect);
                }
                break;
        }
    }

    /**
     * 弹出添加权限管理框
     */
    private void showAddDialog() {
        // Returns silently when fewer than three role options were loaded, because indices 0 to 2
        // are read below.
        if (confList.size() < 3) {
            return;
        }
        dialog = new Dialog(this, R.style.common_dialog_style);
        // The dialog is shown before its window attributes and content view are set.
        dialog.show();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Sets the dialog width to two thirds of the screen width; for example, 1080 px gives 720
        // px.
        layoutParams.width = dm.widthPixels * 2 / 3;
        window.setAttributes(layoutParams);
        window.setContentView(R.layout.dialog_permission_add);
        dialog.setCanceledOnTouchOutside(true);

        RelativeLayout subRl = (RelativeLayout) window.findViewById(R.id.permission_add_rl1);
        RelativeLayout saleRl = (RelativeLayout) window.findViewById(R.id.permission_add_rl2);
        RelativeLayout serviceRl = (RelativeLayout) window.findViewById(R.id.permission_add_rl3);
        TextView subTv = (TextView) window.findViewById(R.id.permission_add_tv1);
        TextView saleTv = (TextView) window.findViewById(R.id.permission_add_tv2);
        TextView serviceTv = (TextView) window.findViewById(R.id.permission_add_tv3);
        // Each row's label comes from confList in order: index 0, then 1, then 2.
        subTv.setText(confList.get(0).name);
        saleTv.setText(confList.get(1).name);
        serviceTv.setText(confList.get(2).name);

        // Each row does the same steps with its own values. It finds the role whose roleName
        // equals a localized string and passes that role's staffList as "sub_manage" (the last
        // match wins; the extra is omitted when nothing matches). It adds the row's manage_type
        // and the whole confList as "limit", starts the activity for a result with a request code
        // equal to the type, and then dismisses the dialog.
        subRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PermissionManageActivity.this.getApplicationContext(), NewSubManagerSelectActivity.class);
                if(roleList != null && roleList.size() > 0) {
                    for(int i=0; i<roleList.size(); i++) {
                        if(roleList.get(i).roleName.equals(PermissionManageActivity.this.getResources().getString(R.string.companyinfo_sub_manager))) {
                            intent.putExtra("sub_manage",(roleList.get(i).staffList));
                        }
                    }
                }
                intent.putExtra("manage_type", 1);
                intent.putExtra("limit",confList);
                PermissionManageActivity.this.startActivityForResult(intent, 1);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // Second row: matches the sale_manager string and uses type and request code 2.
        saleRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PermissionManageActivity.this.getApplicationContext(), NewSubManagerSelectActivity.class);
                if(roleList != null && roleList.size() > 0) {
                    for(int i=0; i<roleList.size(); i++) {
                        if(roleList.get(i).roleName.equals(PermissionManageActivity.this.getResources().getString(R.string.sale_manager))) {
                            intent.putExtra("sub_manage",(roleList.get(i).staffList));
                        }
                    }
                }
                intent.putExtra("manage_type", 2);
                intent.putExtra("limit",confList);
                PermissionManageActivity.this.startActivityForResult(intent, 2);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // Third row: matches the service_manager string and uses type and request code 3.
        serviceRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PermissionManageActivity.this.getApplicationContext(), NewSubManagerSelectActivity.class);
                if(roleList != null && roleList.size() > 0) {
                    for(int i=0; i<roleList.size(); i++) {
                        if(roleList.get(i).roleName.equals(PermissionManageActivity.this.getResources().getString(R.string.service_manager))) {
                            intent.putExtra("sub_manage",(roleList.get(i).staffList));
                        }
                    }
                }
                intent.putExtra("manage_type", 3);
                intent.putExtra("limit",confList);
                PermissionManageActivity.this.startActivityForResult(intent, 3);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads the list, whatever the request code.
        if(resultCode == Activity.RESULT_OK) {
            refreshData();
        }
    }

    /**
     * 删除某人的权限
     */
    private void deletePermission(String staffId,final int groupIndex) {
        // The staff id is sent as the "id" form parameter.
        Map<String, String> parameter = new HashMap<>();
        parameter.put("id", String.valueOf(staffId));
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl + ApiEndpoints.staffDelete, parameter, 1, new HttpCallBackListener2() {
            @Override
            public void success(int responseCode, String s) {
                CommonRespBean commonRespBean = JSON.parseObject(s, CommonRespBean.class);
                // On code 0 it empties the collections and reloads them the same way refreshData
                // does, but without changing the loader or retry layout. The success toast is
                // shown whether or not the reload ran.
                if (commonRespBean.code == 0) {
                    if (NetworkUtils.isNetworkAvailable(PermissionManageActivity.this)) {
                        allStaff.clear();
                        roleNames.clear();
                        staffGroups.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        loadPermissions();
                    } else {
                        Toast.makeText(PermissionManageActivity.this, R.string.net_unconnect, Toast.LENGTH_SHORT).show();
                    }
                    Toast.makeText(PermissionManageActivity.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PermissionManageActivity.this, commonRespBean.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(HttpException e) {
                // A network failure only shows a toast; the list is left as it was.
                Toast.makeText(PermissionManageActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Static adapter whose row count and bound data come from the outer class's static allStaff,
     * so rows reflect whatever that list holds when they bind. Row clicks pass the row's tag to
     * itemClickListener, and long clicks pass the adapter position to itemLongClickListener; each
     * is called only if it has been set.
     */
    public static class MyAdapter extends RecyclerView.Adapter implements View.OnClickListener{
        private List<PermissionManageBean.DataBean.ListBean.StaffListBean> staffList;
        private Context context;

        private OnTipsListener tipsListener;
        private OnRecyclerViewItemClickListener itemClickListener = null;
        private OnRecyclerViewItemLongClickListener itemLongClickListener = null;

        public MyAdapter(List<PermissionManageBean.DataBean.ListBean.StaffListBean> staffList, Context context) {
            this.staffList = staffList;
            this.context = context;
        }

        /**
         * Passes the clicked row's tag to itemClickListener when a listener has been set.
         */
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v,(EmployeeListBean.EmployeeList.EmployeeData.StaffListBean) v.getTag());
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createStaffViewHolder(parent,viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindViewHolder((StaffViewHolder) holder,position);
        }

        public void setOnItemClickListener(OnRecyclerViewItemClickListener itemClickListener){
            this.itemClickListener = itemClickListener;
        }

        public void setOnItemLongClickListener(OnRecyclerViewItemLongClickListener itemLongClickListener) {
            this.itemLongClickListener = itemLongClickListener;
        }

        public void setOnTipsListener(OnTipsListener tipsListener) {
            this.tipsListener = tipsListener;
        }

        public StaffViewHolder createStaffViewHolder(ViewGroup parent,int itemType) {
            // Inflated with attachToRoot false because RecyclerView attaches the row itself.
            View view = LayoutInflater.from(context).inflate(R.layout.item_permission_manage, parent, false);
            StaffViewHolder holder = new StaffViewHolder(view);
            // The adapter is the click listener for every row, so onClick receives the row view
            // and reads its tag.
            view.setOnClickListener(this);
            return holder;
        }

        /**
         * Name and job are read from allStaff at the holder's adapter position, and the row's tag
         * is set to the entry at the bound position.
         */
        public void bindViewHolder(StaffViewHolder holder,int position) {
                holder.nameView.setText(allStaff.get(holder.getAdapterPosition()).name);
                holder.jobView.setText(allStaff.get(holder.getAdapterPosition()).job);
                holder.itemView.setTag(allStaff.get(position));
        }

        @Override
        public int getItemCount(){
            return allStaff.size();
        }

        class StaffViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView jobView;
            ImageView iconView;

            public StaffViewHolder(View itemView) {
                super(itemView);
                this.nameView = (TextView) itemView.findViewById(R.id.content);
                this.jobView = (TextView) itemView.findViewById(R.id.contacts_job);
                this.iconView = (ImageView) itemView.findViewById(R.id.content_icon);
                // Returning true consumes the long press, so a normal click does not also fire
                // afterwards.
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (itemLongClickListener != null) {
                            itemLongClickListener.onItemLongClick(v,getAdapterPosition());
                        }
                        return true;
                    }
                });
            }
        }

        /**
         * Callback that receives an int state.
         */
        public interface OnTipsListener {
            public void onTips(int state);
        }

        public interface OnRecyclerViewItemClickListener {
            void onItemClick(View view, EmployeeListBean.EmployeeList.EmployeeData.StaffListBean staffListBean);
        }

        /**
         * Receives the long-pressed row view and its adapter position.
         */
        public interface OnRecyclerViewItemLongClickListener {
            void onItemLongClick(View view,int postion);
        }
    }
}
