/*
 * Shows the signed-in user's service cars in a list and lets them add, edit or delete entries.
 * refreshPage checks connectivity and then either posts the list request with request code 0 or
 * shows the no-network layout. The activity's own success and error callbacks switch between the
 * loading, list, empty and no-network layouts, and they also bind the adapter and item listeners
 * over the shared carList. Adding and editing open SingleInputActivity for a result, and a result
 * code of 2028 reloads the list. Deleting asks for confirmation, posts a delete and then updates
 * carList locally.
 */
package com.fentevik.iot_device.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.SingleInputActivity;
import com.fentevik.iot_device.adapter.ServiceCarAdapter;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.mine.ServiceCarBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.CustomGifView;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the HTTP callback for the list request only, because the delete request supplies its own
 * anonymous listener.
 */
public class CarManagerActivity extends Activity implements HttpCallBackListener2 {

    @ViewInject(R.id.action_bar) private CustomActionBar actionBar;
    @ViewInject(R.id.actionbar_back) private ImageView backButton;
    @ViewInject(R.id.actionbar_add_device1) private ImageView addDeviceButton;
    @ViewInject(R.id.no_data_rl) private RelativeLayout noDataLayout;
    @ViewInject(R.id.loading_lay) private RelativeLayout loadingLayout;
    @ViewInject(R.id.no_net_rl) private RelativeLayout noNetLayout;
    @ViewInject(R.id.car_manager_lv) private ListView carListView;

    /**
     * onActivityResult reacts only to the returned resultCode, so these two request codes are not
     * told apart there.
     */
    private final static int REQUEST_EDIT_CAR = 1;
    private final static int REQUEST_ADD_CAR = 2;

    private ServiceCarAdapter adapter;
    /**
     * Holds the same list instance that the adapter receives, and click positions index into it,
     * so it is cleared and refilled in place rather than replaced.
     */
    private List<ServiceCarBean.DataBean.ListBean> carList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_manager);
        // Must run after setContentView so the @ViewInject fields are bound before initViews and
        // refreshPage use them.
        ViewUtils.inject(this);

        MyApplication3.getInstance().addActivity(this);
        actionBar.initialize(this);
        actionBar.updateActionBarTitle(getResources().getString(R.string.server_car_manager));
        initViews();
        refreshPage();
    }

    private void initViews() {
        backButton.setVisibility(View.VISIBLE);
        addDeviceButton.setVisibility(View.VISIBLE);
        CustomGifView loadingGifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        loadingGifView.setMovieResource(R.drawable.loading_gif);
    }

    /**
     * Every path ends with exactly one of the loading or no-network layouts shown, and with the
     * list and empty layouts hidden only when offline.
     */
    private void refreshPage() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (noNetLayout.getVisibility() == View.VISIBLE) {
                noNetLayout.setVisibility(View.GONE);
            }
            if (loadingLayout.getVisibility() == View.GONE) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
            // The loading layout stays visible until success or error hides it.
            requestCarList();
        } else {
            Toast.makeText(this, R.string.net_unconnect, Toast.LENGTH_SHORT).show();
            if (loadingLayout.getVisibility() == View.VISIBLE) {
                loadingLayout.setVisibility(View.GONE);
            }
            if (noDataLayout.getVisibility() == View.VISIBLE) {
                noDataLayout.setVisibility(View.GONE);
            }
            if (carListView.getVisibility() == View.VISIBLE) {
                carListView.setVisibility(View.GONE);
            }
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    private void requestCarList() {
        HashMap<String, String> map = new HashMap<>();
        // Request code 0 is the only code that success handles, and the empty map sends no
        // parameters.
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.baseUrl + "Servicecar/manage?", map, 0, this);
    }

    /**
     * A single handler for the back button, the retry button inside the no-network layout and the
     * add button.
     */
    @OnClick({R.id.actionbar_back, R.id.net_try, R.id.actionbar_add_device1})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.net_try:
                refreshPage();
                break;
            case R.id.actionbar_add_device1:
                Intent intent = new Intent(this, SingleInputActivity.class);
                intent.putExtra("input_content", "");
                // Adding and editing share input type 28, and the add path is told apart by empty
                // content and no input_id.
                intent.putExtra("input_type", 28);
                startActivityForResult(intent, REQUEST_ADD_CAR);
                break;
            default:
                break;
        }
    }

    /**
     * 删除车辆确认框
     */
    private void showDeleteConfirm(int position) {
        // The position is the one given to the long-press listener and is read again from carList
        // only when the positive button is clicked.
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(getResources().getString(R.string.confirm_delete));
        dialog.setPositiveButton(getResources().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Deletes by the car's server id, and passes the position along so the same row
                // can be removed locally on success.
                deleteCar(carList.get(position).id, position);
            }
        });
        dialog.setNegativeButton(getResources().getString(R.string.cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void deleteCar(String id, final int position) {
        HashMap<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(id));
        // Request code 1 is used with a separate listener, so the activity's success switch never
        // sees delete responses.
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.baseUrl + "Servicecar/delete?", map, 1, new HttpCallBackListener2() {
            @Override
            public void success(int requestCode, String response) {
                CommonRespBean baseBean = JSON.parseObject(response, CommonRespBean.class);
                if (baseBean.code == 0) {
                    // Removes the row locally instead of reloading: with 3 cars, deleting position
                    // 1 leaves 2 cars and refreshes the adapter, while deleting the only car
                    // leaves 0 and switches to the empty layout.
                    carList.remove(position);
                    if (carList.size() != 0) {
                        adapter.update(carList);
                    } else {
                        if (carListView.getVisibility() == View.VISIBLE) {
                            carListView.setVisibility(View.GONE);
                        }
                        if (noDataLayout.getVisibility() == View.GONE) {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    Toast.makeText(CarManagerActivity.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
                } else {
                    // For any non-zero code the list is left unchanged and the server message is
                    // shown.
                    Toast.makeText(CarManagerActivity.this, baseBean.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(HttpException e) {
                Toast.makeText(CarManagerActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void success(int requestCode, String response) {
        switch (requestCode) {
            case 0:
                // The loading layout is hidden before parsing, so it is gone whichever response
                // code follows.
                loadingLayout.setVisibility(View.GONE);
                handleCarListResponse(response);
                break;
            default:
                break;
        }
    }

    private void handleCarListResponse(String response) {
        // The first parse reads only the common code, and the full ServiceCarBean is parsed only
        // when the code is 0.
        CommonRespBean baseBean = JSON.parseObject(response, CommonRespBean.class);
        if (baseBean.code == 0) {
            ServiceCarBean serviceCarBean = JSON.parseObject(response, ServiceCarBean.class);
            carList.clear();
            // Replaces the contents rather than appending, so a reload after add or edit never
            // duplicates rows.
            carList.addAll(serviceCarBean.data.list);
            if (carList.size() > 0) {
                if (carListView.getVisibility() == View.GONE) {
                    carListView.setVisibility(View.VISIBLE);
                }
                if (noDataLayout.getVisibility() == View.VISIBLE) {
                    noDataLayout.setVisibility(View.GONE);
                }
                if (noNetLayout.getVisibility() == View.VISIBLE) {
                    noNetLayout.setVisibility(View.GONE);
                }

                // The adapter is created once on the first non-empty load, and later loads pass
                // the refilled list to update.
                if (adapter == null) {
                    adapter = new ServiceCarAdapter(this, carList);
                    carListView.setAdapter(adapter);
                } else {
                    adapter.update(carList);
                }
                // The listeners are set again on each non-empty load; they read carList at click
                // time, so positions match the current contents.
                carListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(CarManagerActivity.this, SingleInputActivity.class);
                        // Passes the current plate text and id so the edit screen can prefill the
                        // value and target this car.
                        intent.putExtra("input_content", carList.get(position).no);
                        intent.putExtra("input_type", 28);
                        intent.putExtra("input_id", carList.get(position).id);
                        startActivityForResult(intent, REQUEST_EDIT_CAR);
                    }
                });
                carListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        showDeleteConfirm(position);
                        // Returning true consumes the long press, so the normal item click does
                        // not also open the edit screen.
                        return true;
                    }
                });
            } else {
                if (carListView.getVisibility() == View.VISIBLE) {
                    carListView.setVisibility(View.GONE);
                }
                if (noDataLayout.getVisibility() == View.GONE) {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                if (noNetLayout.getVisibility() == View.VISIBLE) {
                    noNetLayout.setVisibility(View.GONE);
                }
            }
        } else if (baseBean.code == 10) {
            // Code 10 gets the same display as an empty list: the empty layout is shown and the
            // list is hidden.
            if (carListView.getVisibility() == View.VISIBLE) {
                carListView.setVisibility(View.GONE);
            }
            if (noDataLayout.getVisibility() == View.GONE) {
                noDataLayout.setVisibility(View.VISIBLE);
            }
            if (noNetLayout.getVisibility() == View.VISIBLE) {
                noNetLayout.setVisibility(View.GONE);
            }
        } else if (baseBean.code == 404) {
            // For code 404 the server message is shown, the stored mobile value is cleared, and
            // the user is sent to the login screen while this activity closes.
            Toast.makeText(this, baseBean.msg, Toast.LENGTH_SHORT).show();
            PrefsUtils.putValue(this, "mobile", "");
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
        } else {
            // Any other code only shows the message, and the layouts stay as they were apart from
            // the loading layout, which is already hidden.
            Toast.makeText(this, baseBean.msg, Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void error(HttpException exception) {
        // Clears the loading, list and empty layouts, and shows the no-network layout only for
        // exception code 0, so other failures leave all four hidden.
        loadingLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        carListView.setVisibility(View.GONE);
        if (exception.getExceptionCode() == 0) {
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any screen that returns result code 2028 triggers a full reload through refreshPage,
        // which checks connectivity again.
        switch (resultCode) {
            case 2028:
                refreshPage();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with the onPause call so the analytics agent records this screen's session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
