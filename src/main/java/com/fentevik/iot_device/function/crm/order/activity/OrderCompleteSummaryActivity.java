/*
 * Shows the summary of a finished order: a list of logged activity, the time used, the customer's
 * signature and a way to open the order report. loadData reads order_id from the Intent and sets
 * the download folder, then getOrderSummary posts request 1. success() handles both requests by
 * number: request 1 fills the list and signature views, and request 2 gets a PDF URL. For request
 * 2, an existing file is opened at once; otherwise DownLoadThread saves the PDF and posts DOWN_OK
 * or DOWN_ERROR to handler, which opens it on the main thread. The state field picks which layout
 * resetLayoutState shows, and an OK result from the signature screen reloads the summary.
 */
package com.fentevik.iot_device.function.crm.order.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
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
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.RequestParams2;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.function.crm.order.adapter.OrderCompleteSummaryAdapter;
import com.fentevik.iot_device.function.crm.order.bean.OrderDocRespBean;
import com.fentevik.iot_device.function.crm.order.bean.OrderSummaryRespBean;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.activity.MyWebActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.httphelp.LoadingDialog;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.ConfigPrefs;
import com.fentevik.iot_device.utils.DeviceInfoUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.utils.image.ImageLoader;
import com.fentevik.iot_device.view.CustomGifView;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 订单总结
 */

public class OrderCompleteSummaryActivity extends BaseActivity implements BGANinePhotoLayout.Delegate, HttpCallBackListener, EasyPermissions.PermissionCallbacks {
    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.tv_right)
    TextView tv_right;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loading;
    @ViewInject(R.id.lv)
    ListView mListView;
    @ViewInject(R.id.list_nodata_rl)
    RelativeLayout list_nodata_rl;
    @ViewInject(R.id.air_nodata_iv)
    ImageView iv_no_data;
    @ViewInject(R.id.tv_no_data)
    TextView tv_no_data;
    @ViewInject(R.id.tv_add)
    TextView tv_add;
    @ViewInject(R.id.tv_useTime)
    TextView tv_useTime;

    @ViewInject(R.id.iv_signature)
    private ImageView iv_signature;

    @ViewInject(R.id.to_signature)
    private TextView to_signature;
    @ViewInject(R.id.to_signature_line)
    private View line;

    @ViewInject(R.id.tv_export_report)
    TextView tv_export_report;

    /**
     * Built again on every successful load of request 1, from the whole parsed response.
     */
    private OrderCompleteSummaryAdapter mAdapter;
    /**
     * Layout mode read by resetLayoutState: 0 shows the list, 1 the "no data" placeholder, 2 the
     * network-error placeholder; success() sets 3 when the server returns a non-zero code.
     */
    private int state;
    private String order_id;
    /**
     * Set in success() case 2 just before DownLoadThread starts, and read by that thread as the
     * source URL.
     */
    private String reportDownLoadUrl;
    private static final String EXTRA_MOMENT = "EXTRA_MOMENT";
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PICKER = 1;
    private static final int REQUEST_CODE_PERMISSION_PHOTO_PREVIEW = 1;

    private static final int REQUEST_CODE_CHOOSE_PHOTO = 1;
    private static final int REQUEST_CODE_PHOTO_PREVIEW = 2;
    /**
     * Request code for SignatureActivity; onActivityResult reloads on RESULT_OK without checking
     * which code came back.
     */
    private static final int TO_SIGNATURE = 100;
    /**
     * Remembers the tapped photo layout so photoPreviewWrapper can run again after the permission
     * is granted and still know what to preview.
     */
    private BGANinePhotoLayout mPhotosSnpl;

    /**
     * 文件下载目录
     **/
    private static String downLoacalUrl;

    /**
     * 下载完成标志位
     */
    private static final int DOWN_OK = 1;

    /**
     * 下载失败标志位
     */
    private static final int DOWN_ERROR = 0;

    /**
     * 10,000 ms, used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT = 10 * 1000;

    /**
     * Created on first use in success() case 2, then dismissed by handler and again in onDestroy.
     */
    private LoadingDialog mProgressDialogUtils;

    /**
     * 每下载3%更新一次进度
     */
    private static final int down_step_custom = 3;

    /**
     * Built while the activity is created, so it runs on the main thread's Looper; the background
     * download reaches the UI only through messages to it.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Only the progress dialog is closed, and no message is shown.
                case DOWN_ERROR:
                    if (mProgressDialogUtils != null) {
                        mProgressDialogUtils.dismiss();
                    }
                    break;
                case DOWN_OK:
                    if (mProgressDialogUtils != null) {
                        mProgressDialogUtils.dismiss();
                    }
                    // Same path DownLoadThread writes, e.g. order_id "A1" gives
                    // ".../iot_company/download/A1.pdf".
                    File file = new File(downLoacalUrl, order_id + ".pdf");
                    if (file.exists()) {
                        Uri uri = Uri.fromFile(file);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "application/pdf");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        try {
                            // If no installed app can show a PDF, the exception is caught and
                            // nothing happens.
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_complete_summary;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

    }

    @Override
    protected void loadData() {
        tv_title.setText(getResources().getString(R.string.order_conclusion));
        // Every request and the PDF file name use this id.
        order_id = getIntent().getStringExtra("order_id");

        // The path ends in "/" because later code joins it directly to order_id + ".pdf" with no
        // separator.
        downLoacalUrl = Environment.getExternalStorageDirectory() != null ? (Environment
                .getExternalStorageDirectory().getPath() + "/iot_company/download/"): ("/iot_company/download/");

        getOrderSummary();
    }

    @Override
    protected void initViewListener() {
        iv_back.setOnClickListener(this);
        tv_export_report.setOnClickListener(this);
        to_signature.setOnClickListener(this);
        // The label and the line next to it both open the signature screen.
        line.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the dialog here keeps it from outliving the activity if a download is still
        // running.
        if(mProgressDialogUtils != null){
            mProgressDialogUtils.dismiss();
            mProgressDialogUtils = null;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.to_signature:
            case R.id.to_signature_line:
                Intent intent = new Intent(this, SignatureActivity.class);
                // The result returns through onActivityResult, which reloads the summary so the
                // new signature appears.
                intent.putExtra("order_id", order_id);
                startActivityForResult(intent, TO_SIGNATURE);
                break;
            case R.id.tv_export_report:

                // Both values default to an empty string when they are not stored.
                String uid = (String) PrefsUtils.getValue(getApplicationContext(), "uid", "");
                String token = (String) PrefsUtils.getValue(getApplicationContext(), "token", "");

                Map<String, String> params2 = new HashMap<>();
                params2.put(RequestParams2.deviceIdKey, "");
                params2.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(getApplicationContext()));
                params2.put(RequestParams2.appTypeKey, "0");
                params2.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(getApplicationContext()));
                params2.put(RequestParams2.languageKey, AppUtils.getLanguageCode(getApplicationContext()));
                params2.put(RequestParams2.tokenKey, token);
                params2.put(RequestParams2.uidKey, uid);
                params2.put("order_id", order_id);
                // When no stored checkToken exists, RequestParams2.signingSalt is used as the key
                // for the signature.
                String checkToken = (String) PrefsUtils.getValue(getApplicationContext(), "checkToken", "");
                if (TextUtils.isEmpty(checkToken)) {
                    checkToken = RequestParams2.signingSalt;
                }

                String queryParams = AppUtils.buildQueryString(params2);
                String unEncryptSign = queryParams + checkToken;
                // The signature is the MD5 of the encoded params2 query with checkToken appended,
                // so every value in params2 must match what the URL below sends.
                String signature = AppUtils.md5(unEncryptSign);

                // Reuses the intent variable declared in the signature case, because both cases
                // share the switch's scope.
                intent = new Intent(getApplicationContext(), MyWebActivity.class).putExtra("type", "text");
                StringBuffer sb = new StringBuffer();
                // The report opens in a MyWebActivity page. The query carries the same values that
                // were signed, with deviceID left empty as in params2.
                sb.append(ApiEndpoints.backupBaseUrl).append("order/report?order_id=").append(order_id)
                        .append("&uid=").append(uid)
                        .append("&uniqueID=").append(AppUtils.getUniqueId(getApplicationContext()))
                        .append("&deviceID=")
                        .append("&language=").append(AppUtils.getLanguageCode(getApplicationContext()))
                        .append("&version=").append(DeviceInfoUtils.getVersionName(getApplicationContext()))
                        .append("&token=").append(token)
                        .append("&appType=0")
                        .append("&signature=").append(signature);
                intent.putExtra("url", sb.toString());
                intent.putExtra("title", getResources().getString(R.string.order_report));
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The only screen started for a result here is SignatureActivity, so an OK result means a
        // signature may have been added.
        if (resultCode == Activity.RESULT_OK){
            getOrderSummary();
        }
    }

    private void getOrderSummary(){
        // The loading animation starts here; success, error and failure each hide the loading
        // layout again.
        CustomGifView home_loading_gif = (CustomGifView) loading.findViewById(R.id.home_loading_gif);
        home_loading_gif.setMovieResource(R.drawable.loading_gif);
        Map<String, String> params = new HashMap<>();
        params.put("order_id",order_id);
        params.put("isFinish", "1");
        // Request number 1 tells success() to treat the reply as the summary list.
        HttpHelper.postRequest(getApplicationContext(), ApiEndpoints.backupBaseUrl + ApiEndpoints.orderActiveLog, params, 1, this);
    }

    /**
     * Posts as request 2, so success() case 2 handles the doc reply; without a network only a
     * toast appears.
     */
    private void exportReport(){
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Map<String, String> params = new HashMap<>();
            params.put("order_id", order_id);
            HttpHelper.postRequest(getApplicationContext(), ApiEndpoints.backupBaseUrl + "order/doc?", params, 2, this);
        } else {
            Toast.makeText(getApplicationContext(), R.string.net_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on DownLoadThread: it streams the URL into the file in 1024-byte chunks and returns the
     * number of bytes written. updateCount moves in 3% steps, e.g. with totalSize 1000, after 500
     * bytes 50 - 3 = 47 is at least updateCount, so updateCount rises by 3.
     */
    public long downloadUpdateFile(String down_url, String file) throws Exception {
        int down_step = down_step_custom;
        int totalSize;
        int downloadCount = 0;
        int updateCount = 0;
        InputStream inputStream;
        OutputStream outputStream;

        URL url = new URL(down_url);
        HttpURLConnection httpURLConnection = (HttpURLConnection) url
                .openConnection();
        httpURLConnection.setConnectTimeout(TIMEOUT);
        httpURLConnection.setReadTimeout(TIMEOUT);
        totalSize = httpURLConnection.getContentLength();

        // A 404 clears the "downloading" preference and throws; getInputStream also throws for
        // other error codes, and both cases reach DownLoadThread's catch.
        if (httpURLConnection.getResponseCode() == 404) {
            ConfigPrefs.removeValue(getApplicationContext(),"downloading");
            throw new Exception("fail!");
        }

        inputStream = httpURLConnection.getInputStream();
        // false overwrites any earlier contents rather than appending to them.
        outputStream = new FileOutputStream(file, false);
        byte buffer[] = new byte[1024];
        int readSize = 0;

        while ((readSize = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, readSize);
            downloadCount += readSize;
            if (updateCount == 0 || (downloadCount * 100 / totalSize - down_step) >= updateCount) {
                updateCount += down_step;
                //下载进度
            }
        }

        if (httpURLConnection != null) {
            httpURLConnection.disconnect();
        }
        inputStream.close();
        outputStream.close();

        return downloadCount;
    }

    @Override
    public void success(int requestNum, String result) {
        switch (requestNum) {
            case 1:
                loading.setVisibility(View.GONE);
                // The reply is parsed twice: first as CommonRespBean to check code, then as
                // OrderSummaryRespBean for the data.
                CommonRespBean bean = JSON.parseObject(result, CommonRespBean.class);
                if (bean != null && bean.code == 0) {
                    OrderSummaryRespBean data = JSON.parseObject(result, OrderSummaryRespBean.class);
                    if (data != null) {
                        if (data.code == 0) {
                            if (data.data != null) {
                                // A null or empty list switches to the "no data" layout, but the
                                // signature views below are still updated.
                                if (data.data.list != null && data.data.list.size() != 0) {
                                    state = 0;
                                    resetLayoutState();
                                    mAdapter = new OrderCompleteSummaryAdapter(this, data, this);
                                    mListView.setAdapter(mAdapter);

                                    // showUseTime == 1 shows the export button; the time label
                                    // also needs a non-empty useTime.
                                    if (data.data.showUseTime == 1) {
                                        if(!TextUtils.isEmpty(data.data.useTime)) {
                                            tv_useTime.setText(getResources().getString(R.string.user_time) + data.data.useTime);
                                            tv_useTime.setVisibility(View.VISIBLE);
                                        }
                                        tv_export_report.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    state = 1;
                                    resetLayoutState();
                                }



                                // An empty signature shows the link to sign; otherwise the image
                                // loads from basePicUrl + signature.
                                if(TextUtils.isEmpty(data.data.signature)){
                                    iv_signature.setVisibility(View.GONE);
                                    to_signature.setVisibility(View.VISIBLE);
                                    line.setVisibility(View.VISIBLE);
                                }else{
                                    to_signature.setVisibility(View.GONE);
                                    line.setVisibility(View.GONE);
                                    iv_signature.setVisibility(View.VISIBLE);
                                    ImageLoader.loadActivity(this, data.data.basePicUrl + data.data.signature, iv_signature);
                                }
                            } else {
                                state = 1;
                                resetLayoutState();
                            }
                        } else {
                            // A non-zero code inside a parsed body shows the server's msg, if it
                            // has one.
                            state = 3;
                            resetLayoutState();
                            if (!TextUtils.isEmpty(data.msg)) {
                                Toast.makeText(getApplicationContext(), data.msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else {
                    // A null bean or a non-zero code shows the plain "no data" layout with no
                    // message.
                    state = 1;
                    resetLayoutState();
                }
                break;
            case 2:
                LogUtils.i("order doc response:" + result);
                OrderDocRespBean docRespBean = JSON.parseObject(result, OrderDocRespBean.class);
                if (docRespBean != null) {
                    if (docRespBean.code == 0 && docRespBean.data != null) {
                        reportDownLoadUrl = docRespBean.data.url;
                        final File file = new File(downLoacalUrl + order_id + ".pdf");
                        // A file saved earlier for the same order opens directly, and the returned
                        // URL is not fetched.
                        if (file.exists()) {
                            final Message msg = new Message();
                            msg.what = DOWN_OK;
                            handler.sendMessage(msg);
                        } else {

                            if (mProgressDialogUtils == null) {
                                mProgressDialogUtils = new LoadingDialog(this);
                            }
                            mProgressDialogUtils.show();
                            // The thread reads reportDownLoadUrl, which was set above before
                            // start() is called.
                            new DownLoadThread().start();
                        }
                    } else {
                        if (!TextUtils.isEmpty(docRespBean.msg)) {
                            Toast.makeText(getApplicationContext(), docRespBean.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
        }
    }


    @Override
    public void error(int code) {
        // Any error code shows the "no data" layout.
        state = 1;
        resetLayoutState();
        loading.setVisibility(View.GONE);
        // code is compared against 404 here, not the request ids 1 and 2; it clears "mobile"
        // and sends the user back to login.
        if (code == 404) {
            PrefsUtils.putValue(this, "mobile", "");
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void failure() {
        // A transport failure shows the network-error layout with the retry label.
        state = 2;
        resetLayoutState();
        loading.setVisibility(View.GONE);
    }

    /**
     * Sets the visibility of the list and placeholder views from state; case 1 hides tv_add, case
     * 2 gives it the retry text.
     */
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
                String dataTxt = getResources().getString(R.string.no_data);
                tv_no_data.setText(dataTxt);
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

    @Override
    public void onClickNinePhotoItem(BGANinePhotoLayout bgaNinePhotoLayout, View view, int position, String model,
                                     List<String> models) {
        // Kept so the annotated method below can be called again by EasyPermissions.
        mPhotosSnpl = bgaNinePhotoLayout;
        photoPreviewWrapper();
    }

    /**
     * EasyPermissions calls this method again once request 1 is granted.
     */
    @AfterPermissionGranted(REQUEST_CODE_PERMISSION_PHOTO_PREVIEW)
    private void photoPreviewWrapper() {
        if (mPhotosSnpl == null) {
            return;
        }

        File downloadFile = new File(Environment.getExternalStorageDirectory(), "BGAPhotoPickerDownload");
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // One photo opens a single preview, more open a gallery at the tapped position, and
            // zero does nothing; saved previews go to the "/fentevik" folder.
            if (mPhotosSnpl.getItemCount() == 1) {
                // 预览单张图片
                startActivity(BGAPhotoPreviewActivity.newIntent(this, new File(Environment.getExternalStorageDirectory() + "/fentevik"), mPhotosSnpl.getCurrentClickItem()));
            } else if (mPhotosSnpl.getItemCount() > 1) {
                // 预览多张图片
                startActivity(BGAPhotoPreviewActivity.newIntent(this, new File(Environment.getExternalStorageDirectory() + "/fentevik"), mPhotosSnpl.getData(), mPhotosSnpl.getCurrentClickItemPosition()));
            }
        } else {
            // Asks for write permission with a rationale text; the result comes back through
            // onRequestPermissionsResult.
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.choose_pic_permission),
                    REQUEST_CODE_PERMISSION_PHOTO_PREVIEW, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing the result to EasyPermissions is what triggers @AfterPermissionGranted and the
        // granted/denied callbacks.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denied preview request only shows a toast, and the preview is not opened.
        if (requestCode == REQUEST_CODE_PERMISSION_PHOTO_PREVIEW) {
            Toast.makeText(this, R.string.refuse_picture_permission, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Downloads the report off the main thread and reports through handler with a fresh Message.
     */
    private class DownLoadThread extends Thread {
        @Override
        public void run() {
            Message msg = new Message();
            try {
                File dir = new File(downLoacalUrl);
                // Errors from mkdirs and createNewFile are ignored; if the file still can't be
                // written, downloadUpdateFile throws and DOWN_ERROR is sent.
                if (!dir.exists()) {
                    try {
                        dir.mkdirs();
                    } catch (Exception e) {
                    }
                }
                File file = new File(downLoacalUrl + order_id + ".pdf");
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (Exception e) {
                    }
                }
                long downloadSize = downloadUpdateFile(
                        reportDownLoadUrl, downLoacalUrl + order_id + ".pdf");
                // When zero bytes arrive no message is sent, so handler is not called.
                if (downloadSize > 0) {
                    msg.what = DOWN_OK;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including the 404 thrown above, sends DOWN_ERROR.
                msg.what = DOWN_ERROR;
                handler.sendMessage(msg);
            }
        }
    }
}
