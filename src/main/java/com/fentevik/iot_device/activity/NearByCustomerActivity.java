/*
 * Fetches and lists customers near a given location. loadData reads the customer id, latitude and
 * longitude from the launching intent and posts them to the user-around endpoint, with this
 * activity as the HTTP listener. Each callback (success, error, failure) hides the loading layout,
 * sets the state field and calls updateView. updateView switches between the list and the empty or
 * no-network panel and writes the count into the title. Tapping a row opens CustomerDetailActivity
 * for that row, and tapping the add text sends the same request again.
 */
package com.fentevik.iot_device.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.adapter.NearByCustomerAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.NearByCustomerRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.view.CustomGifView;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.HashMap;
import java.util.Map;

public class NearByCustomerActivity extends BaseActivity implements HttpCallBackListener {

    @ViewInject(R.id.iv_back)
    ImageView backIcon;
    @ViewInject(R.id.tv_title)
    TextView titleView;
    @ViewInject(R.id.tv_right)
    TextView rightView;
    @ViewInject(R.id.listView)
    ListView listView;
    @ViewInject(R.id.list_nodata_rl)
    RelativeLayout noDataLayout;
    @ViewInject(R.id.air_nodata_iv)
    ImageView noDataIcon;
    @ViewInject(R.id.tv_no_data)
    TextView noDataText;
    @ViewInject(R.id.tv_add)
    TextView addText;
    @ViewInject(R.id.loading_lay)//loading
    private RelativeLayout loadingLayout;
    /**
     * Total count reported by the server in data.count; it is shown in the title only when the
     * list is displayed.
     */
    private int count;
    /**
     * Screen mode read by updateView: 0 shows the list, 1 the empty panel, 2 the network-error
     * panel.
     */
    private int state;
    private String latitude;
    private String longitude;
    private String customerId;

    private NearByCustomerAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_nearybycustomer;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
    }

    @Override
    protected void loadData() {
        // getStringExtra returns null for a missing extra, and these values go into the request
        // parameters unchanged.
        customerId = getIntent().getStringExtra("cid");
        latitude = getIntent().getStringExtra("lat");
        longitude = getIntent().getStringExtra("lon");
        requestCustomers();
    }

    /**
     * Builds the request from the three fields stored by loadData, so loadData must run first; the
     * add-text click also calls this to retry.
     */
    private void requestCustomers() {
        ((CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif)).setMovieResource(R.drawable.loading_gif);
        Map<String, String> params = new HashMap<>();
        params.put("cid", customerId);
        params.put("lat", latitude);
        params.put("lon", longitude);
        // Request code 1; the result comes back through this activity's success, error or failure
        // methods.
        HttpHelper.postRequestOptionalToast(getApplicationContext(), ApiEndpoints.backupBaseUrl + ApiEndpoints.userAround, params, 1, this, false);
    }

    @Override
    protected void initViewListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), CustomerDetailActivity.class);
                // A plain ListView has no header row, so position indexes the adapter's list
                // directly; the id is sent as an Integer extra under user_id.
                intent.putExtra("user_id", Integer.valueOf(adapter.getLists().get(position).id));
                startActivity(intent);
            }
        });
        // Both views use the activity itself as click listener, so their ids must be handled in
        // onClick.
        backIcon.setOnClickListener(this);
        addText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_add:
                requestCustomers();
                break;
        }
    }

    @Override
    public void success(int requestCode, String response) {
        loadingLayout.setVisibility(View.GONE);
        LogUtils.i("user around response:" + response);
        // Parsed first as the common envelope only to check that code is 0, then parsed again as
        // the full bean to reach data.
        CommonRespBean commonValue = JSON.parseObject(response, CommonRespBean.class);
        if (commonValue != null && commonValue.code == 0) {
            NearByCustomerRespBean value = JSON.parseObject(response, NearByCustomerRespBean.class);
            if (value != null) {
                // Taken before the code check, so a response without data gives a count of 0.
                count = value.data != null ? value.data.count : 0;
                if (value.code == 0) {
                    // A successful response with no rows is shown like missing data, as state 1.
                    if (value == null || value.data == null || value.data.list == null || value.data.list.size() == 0) {
                        state = 1;
                        updateView();
                    } else {
                        state = 0;
                        updateView();
                        // Each non-empty response builds a new adapter that replaces any earlier
                        // one, so rows from an older request are not kept.
                        adapter = new NearByCustomerAdapter(getApplicationContext(), value.data.list);
                        listView.setAdapter(adapter);
                    }
                } else {
                    state = 3;
                    updateView();
                }
            } else {
                state = 1;
                updateView();
            }
        } else {
            state = 1;
            updateView();
        }
    }

    @Override
    public void error(int errorCode) {
        loadingLayout.setVisibility(View.GONE);
        // An error response is shown as the empty panel, not as a network error.
        state = 1;
        updateView();
    }

    @Override
    public void failure() {
        loadingLayout.setVisibility(View.GONE);
        // Only a transport failure reaches the no-network panel.
        state = 2;
        updateView();
    }

    private void updateView() {
        switch (state) {
            case 0://normal
                noDataLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // A count of 12 gives the near-customer label followed by "(12)".
                titleView.setText(getResources().getString(R.string.near_customer) + "(" + count + ")");
                break;

            case 1://nodata
                listView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                noDataIcon.setImageResource(R.mipmap.icon_no_order_data);
                noDataText.setText(getResources().getString(R.string.no_data));
                // In the empty case the add text is hidden; in the no-network case below its label
                // becomes the reload text, and a tap on it calls requestCustomers.
                addText.setVisibility(View.GONE);
                titleView.setText(getResources().getString(R.string.near_customer) + "(0)");
                break;

            case 2://nonet
                listView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                noDataIcon.setImageResource(R.mipmap.icon_no_net);
                noDataText.setText(getResources().getString(R.string.net_wrong));
                addText.setText(getResources().getString(R.string.load_aging));
                titleView.setText(getResources().getString(R.string.near_customer));
                break;
        }

    }
}
