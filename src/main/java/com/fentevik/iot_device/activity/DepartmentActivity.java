/*
 * Lists the company's departments and lets the user open, add or delete one. When started with
 * choose_depart set to 1, it instead lets the user pick a department and returns it to the caller.
 * Each onResume checks the network, empties any list already shown and posts the list request with
 * code 0, using the activity itself as the callback; success() then routes the reply to
 * handleDepartmentList. A long press asks for confirmation and then posts a delete with its own
 * callback, removing the row locally once the server answers code 0. The departments list is what
 * the adapter shows, and clicks, deletion and the edit screen all read it by position.
 */
package com.fentevik.iot_device.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.adapter.DepartmentAdapter;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.DepartmentListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.CustomGifView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DepartmentActivity extends Activity implements HttpCallBackListener2{
    @ViewInject(R.id.department_lv)
    private ListView departmentListView;
    @ViewInject(R.id.department_no_data_rl)
    private RelativeLayout noDataLayout;

    /**
     * onPause sets this to null, so each load after a resume builds a new adapter around the newly
     * created departments list.
     */
    private DepartmentAdapter departmentAdapter;
    private String currentUid;
    private String token;
    /**
     * Replaced by a new ArrayList on every successful load; the cast to a Parcelable list for the
     * edit screen relies on it being an ArrayList.
     */
    private List<DepartmentListBean.DepartmentData.DepartmentList> departments;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;

    private int chooseMode;   //选择模式(0无选择  1有选择de模式)

    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.actionbar_back)
    private ImageView back;
    @ViewInject(R.id.actionbar_add_device1)
    private ImageView addDepartment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_department);
        MyApplication3.getInstance().addActivity(this);
        ViewUtils.inject(this);

        actionBar.initialize(this);
        actionBar.updateActionBarTitle(getResources().getString(R.string.companyinfo_mine_depart));

        back.setVisibility(View.VISIBLE);
        addDepartment.setVisibility(View.VISIBLE);

        // The loading GIF plays until the list request answers or fails.
        CustomGifView customGifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        customGifView.setMovieResource(R.drawable.loading_gif);

        // Must run in onCreate, before onResume loads data, because it sets chooseMode and
        // attaches the row click listeners.
        readArguments();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Reloading on every resume picks up departments added, edited or deleted in the screens
        // opened from here. With no network the spinner is hidden and any list already shown stays
        // on screen.
        if (NetworkUtils.isNetworkAvailable(DepartmentActivity.this)) {
            if (departments != null) {
                // The adapter is detached before the list is emptied, so the ListView never draws
                // from a list that has just been cleared.
                departmentListView.setAdapter(null);
                departments.clear();
            }

            loadDepartments();
        } else {
            Toast.makeText(this, R.string.net_unconnect, Toast.LENGTH_SHORT).show();
            loadingLayout.setVisibility(View.GONE);
        }

    }

    private void loadDepartments() {
        HashMap<String, String> params = new HashMap<>();

        // No parameters are sent. Request code 0 is how success() recognises the list reply.
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl + ApiEndpoints.departmentList,
                params, 0, this);
    }

    private void handleDepartmentList(String content) {
        CommonRespBean respBean = JSON.parseObject(content, CommonRespBean.class);

        if (respBean.code == 0) {
            DepartmentListBean listBean = JSON.parseObject(content, DepartmentListBean.class);

            departments = new ArrayList<>();
            // Copying into a new list keeps departments separate from the parsed bean.
            departments.addAll(listBean.data.list);

            if (departments.size() > 0) {
                noDataLayout.setVisibility(View.GONE);
                departmentListView.setVisibility(View.VISIBLE);

                if (departmentAdapter == null) {
                    departmentAdapter = new DepartmentAdapter(DepartmentActivity.this, departments);
                    departmentListView.setAdapter(departmentAdapter);
                } else {
                    // Reached only if an adapter is still set from an earlier load in the same
                    // resumed period, since onPause clears it.
                    departmentAdapter.notifyDataSetChanged();
                }
            } else {

                departmentListView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        } else if (respBean.code == 404){
            Toast.makeText(this, respBean.msg, Toast.LENGTH_SHORT).show();
            PrefsUtils.putValue(DepartmentActivity.this,"mobile","");
            Intent loginIntent = new Intent(getApplicationContext(),LoginActivity.class);
            startActivity(loginIntent);
            finish();
        } else {
            Toast.makeText(this, respBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    private void readArguments() {
        currentUid = (String) PrefsUtils.getValue(this, "uid", "");
        token = (String) PrefsUtils.getValue(this, "token", "");
        // A value of 1 makes row clicks return a pick; any other value, including the default 0,
        // makes them open the editor.
        chooseMode = getIntent().getIntExtra("choose_depart",0);

        bindListeners();
    }

    private void bindListeners() {
        departmentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In choose mode the intent only carries the result: result code 1 with
                // depart_name and depart_id goes back to the caller and this screen closes.
                // ModEmployeeActivity itself is not started.
                if (chooseMode == 1) {
                    Intent modIntent = new Intent(DepartmentActivity.this, ModEmployeeActivity.class);
                    modIntent.putExtra("depart_name",departments.get(position).name);
                    modIntent.putExtra("depart_id",departments.get(position).id);
                    setResult(1 ,modIntent);
                    finish();
                } else {
                    Intent modDepartIntent = new Intent(DepartmentActivity.this, ModDepartmentActivity.class);
                    // The whole list is passed along with the row index so the edit screen can
                    // locate the tapped department.
                    modDepartIntent.putParcelableArrayListExtra("department_list", (ArrayList<? extends Parcelable>) departments);
                    modDepartIntent.putExtra("position", position);
                    startActivity(modDepartIntent);
                }
            }
        });

        departmentListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(position);

                // Returning true consumes the long press, so the normal click listener does not
                // also fire.
                return true;
            }
        });
    }

    private void confirmDelete(final int position) {
        final ConfirmDialog dialog = new ConfirmDialog(DepartmentActivity.this);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(this.getResources().getString(R.string.confirm_delete));
        dialog.setPositiveButton(this.getResources().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The id is read only when the user confirms, using the position captured at
                // long-press time.
                deleteDepartment(departments.get(position).id, position);
            }
        });
        dialog.setNegativeButton(this.getResources().getString(R.string.cancle), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void deleteDepartment(String departmentId, final int position) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(departmentId));

        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.backupBaseUrl + ApiEndpoints.departmentDelete,
                params, 1, new HttpCallBackListener2() {
            @Override
            public void success(int requestCode, String response) {
                CommonRespBean respBean = JSON.parseObject(response, CommonRespBean.class);

                if (respBean.code == 0) {
                    // Without an adapter the local list is left unchanged and only the toast
                    // appears; the next resume reloads from the server.
                    if (departmentAdapter != null) {
                        // Removes the object the adapter reports at that row through a
                        // List.remove(Object) match, not by index.
                        departments.remove(departmentAdapter.getItem(position));
                        departmentAdapter.notifyDataSetChanged();
                    }
                    Toast.makeText(DepartmentActivity.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(DepartmentActivity.this, respBean.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(HttpException error) {
                Toast.makeText(DepartmentActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        departmentAdapter = null;
        MobclickAgent.onPause(this);
    }

    @OnClick({R.id.actionbar_back,R.id.actionbar_add_device1})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                this.finish();
                break;
            case R.id.actionbar_add_device1:
                // Opens the editor with no extras, for adding a department.
                startActivity(new Intent(this, ModDepartmentActivity.class));
                break;
        }
    }

    @Override
    public void success(int requestCode, String response) {
        // Only request code 0 is handled here; any other code is ignored.
        switch (requestCode) {
            case 0:
                loadingLayout.setVisibility(View.GONE);

                handleDepartmentList(response);
                break;
        }
    }

    @Override
    public void error(HttpException error) {
        // An exception code of 0 shows no toast, but the loading view is hidden in every case.
        if (error.getExceptionCode() != 0){
            Toast.makeText(this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
        }

        loadingLayout.setVisibility(View.GONE);
    }

}
