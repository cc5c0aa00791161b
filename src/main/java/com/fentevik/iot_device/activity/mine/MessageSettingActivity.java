/*
 * Android screen that shows and edits three push-notification switches (service, device, news),
 * each held as an int where 0 is off. On create it checks the network, fetches the current values
 * from the server, stores them in the three int fields and sets each switch image to match.
 * Tapping a switch does not send anything; it posts a message to the Handler, which flips the
 * stored value and its image on a later pass of the main loop. The save button posts all three
 * values at once and closes the screen only when the server answers with code 0.
 */
package com.fentevik.iot_device.activity.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.mine.MessageSettingBean;
import com.fentevik.iot_device.bean.mine.PushSettingBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.CustomGifView;
import com.fentevik.iot_device.view.MyProgressBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

public class MessageSettingActivity extends AppCompatActivity {

    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;
    @ViewInject(R.id.actionbar_save2)
    private TextView saveButton;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;
    @ViewInject(R.id.content)
    private LinearLayout contentLayout;

    @ViewInject(R.id.service_switch)
    private ImageView serviceSwitch;
    @ViewInject(R.id.device_switch)
    private ImageView deviceSwitch;
    @ViewInject(R.id.news_switch)
    private ImageView newsSwitch;

    /**
     * Shared by the fetch callback, the Handler and saveSettings; 0 shows the off image, any other
     * value shows on, and a toggle turns any non-zero value into 0.
     */
    private int serviceNotice;
    private int deviceNotice;
    private int newsNotice;

    /**
     * Created in initViews, so it is non-null for the rest of the activity's life; shown only
     * while a save request is pending.
     */
    private MyProgressBar progressBar;
    // Toggles the switch named by the message's bean type
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be a MessageSettingBean, because only onClick sends messages here; a
            // type string other than the three cases leaves every switch unchanged. Example:
            // serviceNotice 1 becomes 0 and the service switch shows switch_off.
            MessageSettingBean bean = (MessageSettingBean) msg.obj;
            switch (bean.type) {
                case "service":
                    if (serviceNotice == 0) {
                        serviceSwitch.setImageResource(R.drawable.switch_on);
                        serviceNotice = 1;
                    } else {
                        serviceSwitch.setImageResource(R.drawable.switch_off);
                        serviceNotice = 0;
                    }
                    break;
                case "device":
                    if (deviceNotice == 0) {
                        deviceSwitch.setImageResource(R.drawable.switch_on);
                        deviceNotice = 1;
                    } else {
                        deviceSwitch.setImageResource(R.drawable.switch_off);
                        deviceNotice = 0;
                    }
                    break;
                case "news":
                    if (newsNotice == 0) {
                        newsSwitch.setImageResource(R.drawable.switch_on);
                        newsNotice = 1;
                    } else {
                        newsSwitch.setImageResource(R.drawable.switch_off);
                        newsNotice = 0;
                    }
                    break;
            }
        }
    };
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_setting);
        // Registers this activity with the application instance before the views are set up.
        MyApplication3.getInstance().addActivity(this);
        // Must run before initViews, because the @ViewInject fields stay null until xUtils fills
        // them from the layout set just above.
        ViewUtils.inject(this);
        initViews();
        // Starts the first load, or shows the no-network layer, once the views are ready.
        refreshContent();
    }

    private void initViews() {
        progressBar = new MyProgressBar(this);
        actionBar.initialize(this);
        actionBar.updateActionBarTitle(this.getString(R.string.news_setting));
        // The loading animation is looked up inside the loading layer, not in the activity's root
        // view.
        CustomGifView customGifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        customGifView.setMovieResource(R.drawable.loading_gif);
        backButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
    }

    private void refreshContent() {
        // With no network, the loading and content layers are hidden and the retry layer is shown;
        // its net_try button calls this method again.
        boolean isNetwork = NetworkUtils.isNetworkAvailable(this);
        if (isNetwork) {
            noNetLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            loadPushSettings();
        } else {
            loadingLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadPushSettings() {
        // The request sends no parameters; the server is expected to identify the user from the
        // request context.
        String url = ApiEndpoints.baseUrl + "user/getPushSetting?";
        HttpHelper.postRequestWithCallback2(this, url, null, 0, new HttpCallBackListener2() {
            @Override
            public void success(int responseCode, String str) {
                // The body is parsed twice: first as the common code/msg shape, and then as
                // PushSettingBean only when code is 0.
                CommonRespBean baseResponse = JSON.parseObject(str, CommonRespBean.class);
                if (baseResponse.code == 0) {
                    PushSettingBean response = JSON.parseObject(str, PushSettingBean.class);
                    // Server values are copied as they are, so a value such as 2 shows the on
                    // image, and a later tap turns it into 0.
                    serviceNotice = response.data.service_notice;
                    deviceNotice = response.data.device_notice;
                    newsNotice = response.data.news_notice;

                    if (serviceNotice == 0) {
                        serviceSwitch.setImageResource(R.drawable.switch_off);
                    } else {
                        serviceSwitch.setImageResource(R.drawable.switch_on);
                    }

                    if (deviceNotice == 0) {
                        deviceSwitch.setImageResource(R.drawable.switch_off);
                    } else {
                        deviceSwitch.setImageResource(R.drawable.switch_on);
                    }

                    if (newsNotice == 0) {
                        newsSwitch.setImageResource(R.drawable.switch_off);
                    } else {
                        newsSwitch.setImageResource(R.drawable.switch_on);
                    }
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    // On a non-zero code the loading layer is hidden and the server's msg is shown.
                    Toast.makeText(getApplicationContext(), baseResponse.msg, Toast.LENGTH_SHORT).show();
                    loadingLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void error(HttpException e) {
                // A failed request is treated like missing network, so the user gets the same
                // retry layer as in refreshContent.
                loadingLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * xUtils binds this one method to all six views during ViewUtils.inject, and the method
     * dispatches on the view id.
     */
    @OnClick({R.id.device_switch, R.id.service_switch, R.id.news_switch, R.id.actionbar_save2,
            R.id.net_try, R.id.actionbar_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.service_switch:
                // Each switch tap packs the switch name and its current value into a bean and
                // queues it. The flip happens in handleMessage after onClick returns, not inside
                // this call.
                MessageSettingBean bean1 = new MessageSettingBean();
                bean1.type = "service";
                bean1.status = serviceNotice;

                Message msg1 = handler.obtainMessage();
                msg1.obj = bean1;
                handler.sendMessage(msg1);
                break;
            case R.id.device_switch:
                MessageSettingBean bean2 = new MessageSettingBean();
                bean2.type = "device";
                bean2.status = deviceNotice;

                Message msg2 = handler.obtainMessage();
                msg2.obj = bean2;
                handler.sendMessage(msg2);
                break;
            case R.id.news_switch:
                MessageSettingBean bean3 = new MessageSettingBean();
                bean3.type = "news";
                bean3.status = newsNotice;

                Message msg3 = handler.obtainMessage();
                msg3.obj = bean3;
                handler.sendMessage(msg3);
                break;
            // Only this path sends the current three values to the server; switch taps change
            // local state alone.
            case R.id.actionbar_save2:
                saveSettings();
                break;
            // Retry button on the no-network layer; it repeats the network check and the fetch.
            case R.id.net_try:
                refreshContent();
                break;
            case R.id.actionbar_back:
                finish();
                break;
        }
    }


    /**
     * 保存推送设置
     */
    private void saveSettings() {
        // initViews has already created progressBar by this point, so the check only guards a call
        // made before onCreate finishes.
        if (progressBar != null) {
            progressBar.showProgress(MessageSettingActivity.this.getString(R.string.submiting));
        }
        // Each value is sent as its decimal string. Example: service on, device off, news on gives
        // "1", "0" and "1".
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("service_notice", String.valueOf(serviceNotice));
        paramsMap.put("device_notice", String.valueOf(deviceNotice));
        paramsMap.put("news_notice", String.valueOf(newsNotice));
        String url = ApiEndpoints.baseUrl + "user/noticeSetting?";
        HttpHelper.postRequestWithCallback2(this, url, paramsMap, 1, new HttpCallBackListener2() {
            @Override
            public void success(int responseCode, String str) {
                // The progress dialog is hidden first on both the success and the error path, so
                // it never stays on screen after a reply.
                progressBar.hideProgress();
                CommonRespBean baseResponse = JSON.parseObject(str, CommonRespBean.class);
                if (baseResponse.code == 0) {
                    Toast.makeText(getApplicationContext(), R.string.save_success, Toast.LENGTH_SHORT).show();
                    // The screen closes only on code 0; on any other code the toast shows the
                    // server's msg, and the local values are kept so the user can save again.
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), baseResponse.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(HttpException e) {
                // A network error only removes the dialog; no message is shown and the switches
                // keep their unsaved values.
                progressBar.hideProgress();
            }
        });
    }
}
