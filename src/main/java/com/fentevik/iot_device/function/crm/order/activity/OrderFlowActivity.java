/*
 * Shows the activity log of one order, whose id arrives as the "order_id" intent extra, and lets
 * the user open its photos in a full-screen preview. loadData posts the id to the order active-log
 * endpoint with this activity as the callback. success, error and failure then set the shared
 * state field and call resetLayoutState, which chooses between the list and the no-data panel. The
 * adapter gets this activity as its BGANinePhotoLayout delegate, so photo taps come back to
 * onClickNinePhotoItem, which keeps the tapped layout for photoPreviewWrapper. That method needs
 * write access to external storage, and EasyPermissions runs it again once the request is granted.
 */
package com.fentevik.iot_device.function.crm.order.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPreviewActivity;
import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.adapter.OrderFlowAdapter;
import com.fentevik.iot_device.function.crm.order.bean.OrderFlowRespBean;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomGifView;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class OrderFlowActivity extends BaseActivity implements BGANinePhotoLayout.Delegate, HttpCallBackListener,EasyPermissions.PermissionCallbacks {
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PREVIEW = 1;
    /**
     * Layout state read by resetLayoutState: 0 shows the list, 1 the no-data panel and 2 the
     * network-error panel; 3 (server returned a non-zero code) matches no case there, so the views
     * are left as they were.
     */
    private int state;
    private OrderFlowAdapter mAdapter;

    @ViewInject(R.id.lv)
    ListView mListView;
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.tv_right)
    TextView tv_right;
    @ViewInject(R.id.tv_add)
    TextView tv_add;
    @ViewInject(R.id.air_nodata_iv)
    ImageView iv_no_data;
    @ViewInject(R.id.tv_no_data)
    TextView tv_no_data;
    @ViewInject(R.id.list_nodata_rl)
    RelativeLayout list_nodata_rl;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loading;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_flow;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {
        // With no network only a toast is shown and no request is sent, so the layout keeps
        // whatever state it already had.
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            // The loading overlay's GIF is started here; success, error and failure each hide the
            // overlay again.
            CustomGifView imageView = (CustomGifView) loading.findViewById(R.id.home_loading_gif);
            imageView.setMovieResource(R.drawable.loading_gif);

            tv_title.setText(getResources().getString(R.string.order_flow));

            String order_id = getIntent().getStringExtra("order_id");
            Map<String, String> maps = new HashMap<>();
            // A missing extra puts null into the map, and the request is still sent.
            maps.put("order_id", order_id);
            maps.put("isFinish", "0");

            // Request code 1 is passed as what; success ignores it because this activity sends
            // only this one kind of request.
            HttpHelper.postRequest(getApplicationContext(), ApiEndpoints.baseUrl + ApiEndpoints.orderActiveLog, maps, 1, this);
        } else {
            Toast.makeText(getApplicationContext(), R.string.net_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void initViewListener() {
        iv_back.setOnClickListener(this);
        tv_add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            // tv_add acts as the retry button: in the network-error state resetLayoutState gives
            // it the reload text, and a tap sends the request again.
            case R.id.tv_add:
                loadData();
                break;
        }
    }

    @Override
    public void success(int what, String response) {
        loading.setVisibility(View.GONE);
        LogUtils.i("order flow response:" + response);
        // The body is parsed twice, first as CommonRespBean to check code and then as
        // OrderFlowRespBean for the list data; a null parse or a non-zero code at the first step
        // shows the no-data panel.
        CommonRespBean commonRespBean = JSON.parseObject(response, CommonRespBean.class);
        if (commonRespBean != null && commonRespBean.code == 0) {
            OrderFlowRespBean orderFlowRespBean = JSON.parseObject(response, OrderFlowRespBean.class);
            if (orderFlowRespBean == null) {
                state = 1; resetLayoutState();
            } else {
                if (orderFlowRespBean.code == 0) {
                    state = 0; resetLayoutState();

                    // A new adapter is built on each successful response, so a reload replaces the
                    // old rows rather than appending; this activity serves as both context and
                    // photo delegate.
                    mAdapter = new OrderFlowAdapter(this, orderFlowRespBean, this);
                    mListView.setAdapter(mAdapter);
                } else {
                    state = 3; resetLayoutState();
                    if (!TextUtils.isEmpty(orderFlowRespBean.msg)) {
                        Toast.makeText(getApplicationContext(), orderFlowRespBean.msg, Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else {
            state = 1; resetLayoutState();
        }
    }

    @Override
    public void error(int code) {
        state = 1; resetLayoutState();
        loading.setVisibility(View.GONE);
        // An HTTP 404 is handled as a lost login: the stored "mobile" value is emptied, the login
        // screen is started and this screen closes. Other codes only show the no-data panel.
        if (code == HttpURLConnection.HTTP_NOT_FOUND) {
            PrefsUtils.putValue(OrderFlowActivity.this, "mobile", "");
            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
            finish();
        }
    }

    @Override
    public void failure() {
        state = 2; resetLayoutState();
        loading.setVisibility(View.GONE);
    }

    private void resetLayoutState() {
        switch (state) {
            case 0:
                list_nodata_rl.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                break;
            case 1:
                mListView.setVisibility(View.GONE);
                list_nodata_rl.setVisibility(View.VISIBLE);
                iv_no_data.setImageResource(R.mipmap.icon_no_order_data);
                String nodata = getResources().getString(R.string.no_data);
                tv_no_data.setText(nodata);
                // The retry control is hidden when there is no data, because a reload would fetch
                // the same empty result; state 0 leaves its visibility unchanged.
                tv_add.setVisibility(View.GONE);
                break;
            case 2:
                mListView.setVisibility(View.GONE);
                list_nodata_rl.setVisibility(View.VISIBLE);
                iv_no_data.setImageResource(R.mipmap.icon_no_net);
                tv_no_data.setText(getResources().getString(R.string.net_wrong));
                tv_add.setText(getResources().getString(R.string.load_aging));
                break;
        }
    }


    /**
     * Set by onClickNinePhotoItem before photoPreviewWrapper runs, and kept so that
     * EasyPermissions can call photoPreviewWrapper again after a grant and still find the tapped
     * layout.
     */
    private BGANinePhotoLayout mNinePhotoLayout;
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result makes EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied and re-run the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int i, List<String> list) {

    }

    @Override
    public void onPermissionsDenied(int i, List<String> list) {
        if (i == REQUEST_CODE_PERMISSION_PHOTO_PREVIEW) {
            Toast.makeText(this, R.string.refuse_picture_permission, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout bgaNinePhotoLayout, View view, int i, String s, List<String> list) {
        mNinePhotoLayout = bgaNinePhotoLayout;
        photoPreviewWrapper();
    }

    @AfterPermissionGranted(REQUEST_CODE_PERMISSION_PHOTO_PREVIEW)
    private void photoPreviewWrapper() {
        // Null only while no photo has been tapped yet, for example if a grant arrives before any
        // tap.
        if (mNinePhotoLayout == null) {
            return;
        }
        // Directory passed to the preview screen for the photos it downloads.
        File downloadDir = new File(Environment.getExternalStorageDirectory(), "BGAPhotoPickerDownload");
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // A single photo opens by its path, and several open as the whole list starting at the
            // tapped index: tapping the third of five opens at position 2. An empty layout opens
            // nothing.
            if (mNinePhotoLayout.getItemCount() == 1) {
                // 预览单张图片
                startActivity(BGAPhotoPreviewActivity.newIntent(OrderFlowActivity.this, downloadDir, mNinePhotoLayout.getCurrentClickItem()));
            } else if (mNinePhotoLayout.getItemCount() > 1) {
                // 预览多张图片
                startActivity(BGAPhotoPreviewActivity.newIntent(OrderFlowActivity.this, downloadDir, mNinePhotoLayout.getData(), mNinePhotoLayout.getCurrentClickItemPosition()));
            }
        } else {
            // Without the permission the system request is started with a rationale string. On a
            // grant the annotation calls this method again; on a denial onPermissionsDenied shows
            // a toast.
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.choose_pic_permission), REQUEST_CODE_PERMISSION_PHOTO_PREVIEW, perms);
        }
    }
}
