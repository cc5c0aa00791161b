package com.fentevik.iot_device.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.AboutActivity;
import com.fentevik.iot_device.activity.EmployeeActivity;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.UserCenterActivity;
import com.fentevik.iot_device.activity.mine.DevicePermissionActivity;
import com.fentevik.iot_device.activity.mine.SettingActivity;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.MessageCountBean;
import com.fentevik.iot_device.bean.mine.UserCenterRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.activity.OrderListActivity;
import com.fentevik.iot_device.function.mine.activity.PracticalGadgetActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.utils.badger.BadgeHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的页面
 */
public class MineFragment extends Fragment {
    private static final String TAG = "MineFragment";
    private Context context;
    @ViewInject(R.id.mine_name)
    private TextView nameText;
    @ViewInject(R.id.mine_email)
    private TextView emailText;
    @ViewInject(R.id.mine_phone)
    private TextView phoneText;
    @ViewInject(R.id.mine_order_count)
    private TextView orderCountText;
    @ViewInject(R.id.mine_device_count)
    private TextView deviceCountText;
    @ViewInject(R.id.mine_news_count)
    private TextView newsCountText;
    private int level;
    //我的页面详情页需要的图片和用户名类型
    private int picType = 1;
    private int nameType = 1;
    private int emailVerified = 0;// 邮箱有没有验证
    public static final int REQUEST_CODE = 100;
    /**
     * Kept in a field so onDetach can remove it if it is still pending.
     */
    Runnable refreshBadgeRunnable;

    /**
     * Bound to the looper of the thread that creates the fragment, so posted runnables run on that
     * thread.
     */
    Handler handler = new Handler();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        ViewUtils.inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        picType = 1;
        nameType = 1;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. bindUserInfo shows the stored values right away, while the user
        // center request is still pending.
        loadUserCenterData();
        loadMessageCount();
        bindUserInfo();
        MobclickAgent.onPageStart("MineFragment");
        // Removes the notification posted with id 100 once this page is visible.
        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(getContext().NOTIFICATION_SERVICE);
        notificationManager.cancel(100);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MineFragment");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 从服务器加载消息数量
     */
    private void loadMessageCount() {
        Map<String, String> params = new HashMap<>();

        String url = ApiEndpoints.backupBaseUrl + ApiEndpoints.messageIndex;
        HttpHelper.postRequest(context, url, params, 0, new HttpCallBackListener() {
            @Override
            public void success(int tag, String result) {
                CommonRespBean commonRespBean = JSON.parseObject(result, CommonRespBean.class);
                if (commonRespBean != null) {
                    if (commonRespBean.code == 0) {
                        MessageCountBean messageCountBean = JSON.parseObject(result, MessageCountBean.class);
                        //如果messageCountBean为空，则后面相关操作都不需要进行了
                        if (messageCountBean != null && messageCountBean.data != null && context != null) {
                            //先将总的消息数量存到SharedPrefs中
                            PrefsUtils.putValue(context, "get_message", String.valueOf(messageCountBean.data.device + messageCountBean.data.news + messageCountBean.data.order));
                            //再将设备、资讯和订单的消息数量分别设置到TextView上
                            if (messageCountBean.data.device > 0) {
                                deviceCountText.setText(String.valueOf(messageCountBean.data.device));
                                deviceCountText.setVisibility(View.VISIBLE);
                            } else {
                                deviceCountText.setVisibility(View.GONE);
                            }
                            if (messageCountBean.data.order > 0) {
                                orderCountText.setText(String.valueOf(messageCountBean.data.order));
                                orderCountText.setVisibility(View.VISIBLE);
                            } else {
                                orderCountText.setVisibility(View.GONE);
                            }
                            if (messageCountBean.data.news > 0) {
                                newsCountText.setText(String.valueOf(messageCountBean.data.news));
                                newsCountText.setVisibility(View.VISIBLE);
                            } else {
                                newsCountText.setVisibility(View.GONE);
                            }
                            //总的消息数量
                            final int messageCount = messageCountBean.data.device + messageCountBean.data.order;
                            final int unreadTotal = messageCountBean.data.news + messageCount;
                            refreshBadgeRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    //设置桌面角标数量
                                    BadgeHelper.setBadgeCount(null, 100, getContext(), unreadTotal, unreadTotal);
                                }
                            };
                            //延时1秒刷新桌面应用角标
                            handler.postDelayed(refreshBadgeRunnable, 1000);

                        }
                    } else if (commonRespBean.code == 404) {
                        Toast.makeText(context, commonRespBean.msg, Toast.LENGTH_SHORT).show();
                        PrefsUtils.putValue(context, "mobile", "");
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }
            }

            @Override
            public void error(int tag) {

            }

            @Override
            public void failure() {

            }
        });
    }

    /**
     * 从服务器加载个人中心数据
     */
    private void loadUserCenterData() {
        // After onDetach the context is null and no request is sent.
        if (context != null) {
            Map<String, String> params = new HashMap<>();
            // An empty string is sent when no mobile is stored.
            params.put("mobile", (String) PrefsUtils.getValue(context, "mobile", ""));
            String url = ApiEndpoints.backupBaseUrl + ApiEndpoints.userCenter;
            HttpHelper.postRequestWithTag(getActivity(), "MineFragment" + "get UserCenterData:", url, params, 100, new HttpCallBackListener() {
                @Override
                public void success(int tag, String result) {
                    UserCenterRespBean userCenterRespBean = JSON.parseObject(result, UserCenterRespBean.class);
                    if (userCenterRespBean != null) {
                        if (userCenterRespBean.code == 0) {
                            // Kept both in the field, which is passed to UserCenterActivity, and
                            // in prefs. A response with a non-zero code changes neither.
                            emailVerified = userCenterRespBean.data.email_verified;
                            PrefsUtils.putValue(getContext(), "email_verified", emailVerified);
                        }
                    }
                }

                @Override
                public void error(int tag) {

                }

                @Override
                public void failure() {

                }
            });
        }
    }

    /**
     * 绑定用户信息
     */
    private void bindUserInfo() {
        // The casts require each value to have been stored with the matching type; the defaults
        // apply when a key is missing.
        String name = (String) PrefsUtils.getValue(context, "username", "");
        String email = (String) PrefsUtils.getValue(context, "email", "");
        String mobile = (String) PrefsUtils.getValue(context, "mobile", "");
        level = (int) PrefsUtils.getValue(context, "level", 0);
        emailText.setText(context.getResources().getString(R.string.user_email) + ":" + email);
        // The name line falls back to the mobile number when no username is stored.
        if (TextUtils.isEmpty(name)) {
            nameText.setText(mobile);
        } else {
            nameText.setText(name);
        }
        phoneText.setText(context.getResources().getString(R.string.phone) + ":" + mobile);
    }

    /**
     * These literal ids must equal the R.id constants handled below; a listed view with no
     * matching case does nothing when clicked.
     */
    @OnClick({2131232168, 2131232185, 2131232190, 2131232184, 2131232182, 2131232177, 2131232186, 2131232188,
            2131232187, 2131232189, 2131232183})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mine_ll:
            case R.id.mine_arrow://跳转到个人信息界面
                Intent userCenterIntent = new Intent(getActivity(), UserCenterActivity.class);
                userCenterIntent.putExtra("email_verified", emailVerified);
                getActivity().startActivity(userCenterIntent);
                break;
            case R.id.mine_rl_permission://跳转到设备权限界面
                Intent permissionIntent = new Intent(getActivity(), DevicePermissionActivity.class);
                getActivity().startActivity(permissionIntent);
                break;
            case R.id.mine_rl_manage://跳转到员工管理界面
                Intent manageIntent = new Intent(getActivity(), EmployeeActivity.class);
                getActivity().startActivity(manageIntent);
                break;
            case R.id.mine_rl_service://跳转到订单列表界面
                Intent serviceIntent = new Intent(getActivity(), OrderListActivity.class);
                getActivity().startActivity(serviceIntent);
                break;
            case R.id.mine_rl_about://跳转到关于页面
                Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
                getActivity().startActivity(aboutIntent);
                break;
            case R.id.mine_rl_setting://跳转到设置页面
                Intent settingIntent = new Intent(getActivity(), SettingActivity.class);
                startActivity(settingIntent);
                break;
            case R.id.mine_rl_gadget://跳转到实用工具
                Intent gadgetIntent = new Intent(getActivity(), PracticalGadgetActivity.class);
                getActivity().startActivity(gadgetIntent);
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
        // Stops a pending badge update from running after detach.
        if (refreshBadgeRunnable != null) {
            handler.removeCallbacks(refreshBadgeRunnable);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Each field becomes 0 when its extra is missing from the result.
            picType = data.getIntExtra("pic_type", 0);
            nameType = data.getIntExtra("name_type", 0);
            if (picType == 0 && nameType != 0) {
            }
        }
    }
}
