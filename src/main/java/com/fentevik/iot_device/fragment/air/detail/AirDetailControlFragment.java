/*
 * Shows the remote-control screen for one compressor, picked by the "air_id" intent extra, and
 * lets the user start or stop it. When the view is created it asks the server whether remote
 * control is open for that device. Only if it is does the screen check the network and fetch the
 * running status, and each status reply is followed by a query of the user's on/off power, whose
 * result can disable the start and stop buttons again. The field run_state is shared by the status
 * display, the click guards and the on/off command, which flips it locally after a successful
 * command. After the permission screen returns result code 100, a daemon Timer re-queries the
 * power every ten seconds until the server reports power granted or the view is destroyed.
 */
package com.fentevik.iot_device.fragment.air.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.compressor.ApplyPermissionActivity;
import com.fentevik.iot_device.activity.compressor.DeviceAdminActivity;
import com.fentevik.iot_device.activity.compressor.OperationRecordsActivity;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.airdevice.AirStatusBean;
import com.fentevik.iot_device.bean.airdevice.OnOffPowerBean;
import com.fentevik.iot_device.bean.airdevice.RemotePermissionBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomGifView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.FalsifyFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 空压机设备详情 - 远程控制
 */
public class AirDetailControlFragment extends Fragment {

    /**
     * Fields annotated with ViewInject are filled by ViewUtils.inject in onCreateView, so they are
     * null before that call and every method below depends on it having run.
     */
    @ViewInject(R.id.iv_air_analysis_status)
    private ImageView iv_air_analysis_status;
    @ViewInject(R.id.tv_air_analysis_status)
    private TextView tv_air_analysis_status;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loading_lay;
    @ViewInject(R.id.no_net_rl)//没有网络
    private RelativeLayout no_net_rl;
    @ViewInject(R.id.air_control_content)//远程控制布局
    private LinearLayout air_control_content;
    @ViewInject(R.id.control_type)
    private TextView control_type;
    @ViewInject(R.id.start_device)
    private TextView start_device;
    @ViewInject(R.id.stop_device)
    private TextView stop_device;
    @ViewInject(R.id.request_permission)
    private TextView request_permission;
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;
    @ViewInject(R.id.air_control_no_permission)
    private RelativeLayout air_control_no_permission;

    /**
     * The host activity is captured in onAttach and cleared in onDetach, and the network callbacks
     * test it for null before touching views.
     */
    private Context context;
    /**
     * The device id is read from the hosting activity's intent and is -1 when the extra is
     * missing; that value is still sent in every request and passed to each launched screen.
     */
    private int air_id;
    /**
     * Last known running state: 1 shows the running label, 0 the paused label and -1 the offline
     * label. It stays 0 until the first status reply arrives, and sendOnOffCommand toggles it
     * between 1 and 0 after a successful command.
     */
    private int run_state;
    private int apply_status;
    /**
     * The polling timer is created only in onActivityResult, and it is cancelled and nulled once
     * power is granted or the view is destroyed.
     */
    private Timer timer;
    /**
     * The task currently scheduled on timer is kept so that a repeated schedule can cancel it
     * first.
     */
    private TimerTask timerTask_tem;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // It is stored rather than read on demand so that callbacks can tell, through the null set
        // in onDetach, that the fragment has gone.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_air_detail_control, container, false);
        // Must run before any field access below, since it binds the annotated views and the
        // OnClick handler.
        ViewUtils.inject(this, view);

        CustomGifView load_gif = (CustomGifView) loading_lay.findViewById(R.id.home_loading_gif);
        load_gif.setMovieResource(R.drawable.loading_gif);
        // Reads air_id before the permission request below, because that request puts air_id into
        // its parameters.
        readAirIdAndInit();

        // 判断是否有权限
        loadRemoteControlPermission();

        return view;
    }

    /**
     * With a connection it shows the loading overlay and the content and starts the status fetch.
     * Without one only the no-network layout stays visible, and its retry button (net_try) calls
     * this method again.
     */
    private void load() {
        if (NetworkUtils.isNetworkAvailable(context)) {// 有网络
            no_net_rl.setVisibility(View.GONE);
            loading_lay.setVisibility(View.VISIBLE);
            air_control_content.setVisibility(View.VISIBLE);

            loadControlData();
        } else {
            loading_lay.setVisibility(View.GONE);
            air_control_content.setVisibility(View.GONE);
            no_net_rl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Gatekeeper request, run once per view creation. A reply with code 0 and is_open 1 enables
     * pull-to-refresh and goes on to load(). Any other is_open hides the content, shows the
     * no-permission layout and disables both refresh gestures, so status cannot be refetched until
     * the view is recreated. A non-zero code only shows the server message.
     */
    private void loadRemoteControlPermission() {
        Map<String, String> bizParams = new HashMap<>();
        bizParams.put("device_type", "1");
        bizParams.put("device_id", String.valueOf(air_id));
        HttpHelper.postRequestWithCallback2(getContext(), ApiEndpoints.backupBaseUrl + "compressorcmd/openRemoteControl?", bizParams, 2, new HttpCallBackListener2() {
            @Override
            public void success(int t, String result) {
                // Uses getContext() rather than the context field; it returns null once the
                // fragment is detached, so a late reply does not touch views.
                if (getContext() == null) return;
                loading_lay.setVisibility(View.GONE);

                // The reply is parsed twice: first as the common envelope to read code and msg,
                // then as the specific bean only when code is 0.
                CommonRespBean commonRespBean = JSON.parseObject(result, CommonRespBean.class);
                if (commonRespBean.code == 0) {
                    RemotePermissionBean remotePermissionBean = JSON.parseObject(result, RemotePermissionBean.class);
                    if (remotePermissionBean.data.is_open == 1) {//开启
                        refreshLayout.setEnableLoadmore(false);
                        refreshLayout.setEnableRefresh(true);

                        if (air_control_no_permission.getVisibility() == View.VISIBLE)
                            air_control_no_permission.setVisibility(View.GONE);

                        load();
                    } else {//未开启
                        air_control_content.setVisibility(View.GONE);
                        air_control_no_permission.setVisibility(View.VISIBLE);

                        refreshLayout.setEnableLoadmore(false);
                        refreshLayout.setEnableRefresh(false);
                    }
                } else {
                    Toast.makeText(getContext(), commonRespBean.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(HttpException error) {
                if (getContext() == null) return;
                loading_lay.setVisibility(View.GONE);
                Toast.makeText(getContext(), R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same page name is passed to onPageEnd in onPause, so the analytics library pairs the
        // two calls as one page visit.
        MobclickAgent.onPageStart("AirDetailControlFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AirDetailControlFragment");
    }

    /**
     * Must run after injection because initRefreshLayout uses the injected refreshLayout.
     */
    private void readAirIdAndInit() {
        air_id = getActivity().getIntent().getIntExtra("air_id", -1);
        initRefreshLayout();
    }

    private void initRefreshLayout() {
        refreshLayout.setRefreshHeader(new ClassicsHeader(context));
        refreshLayout.setRefreshFooter(new FalsifyFooter(context));
        refreshLayout.setEnableLoadmore(false);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                // A pull skips load()'s network check and fetches status directly. The no-network
                // layout is hidden first, and loadControlData's error callback shows it again if
                // the request fails.
                if (no_net_rl.getVisibility() == View.VISIBLE) {
                    no_net_rl.setVisibility(View.GONE);
                }
                loadControlData();
                // The header is closed after a fixed 1300 ms rather than when the reply arrives,
                // so a slow reply can land after the spinner has already gone.
                air_control_content.postDelayed(new Runnable() {
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 1300);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                // Performs the same reload as a pull and closes after the same fixed delay; every
                // setEnableLoadmore call in this class passes false.
                loadControlData();
                air_control_content.postDelayed(new Runnable() {
                    public void run() {
                        refreshLayout.finishLoadmore();
                    }
                }, 1300);
            }
        });
    }

    /**
     * Fetches the running status of this one device by sending air_id as id_list. On success it
     * hides the loading and no-network layouts, makes the content visible and hands the body to
     * handleStatusResponse. On failure it hides the content and shows the no-network layout.
     */
    private void loadControlData() {
        Map<String, String> bizParams = new HashMap<>();
        bizParams.put("id_list", String.valueOf(air_id));
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + "compressorcmd/currentStatus?", bizParams, 0, new HttpCallBackListener2() {
            @Override
            public void success(int t, String result) {
                if (context == null) return;
                loading_lay.setVisibility(View.GONE);

                if (no_net_rl.getVisibility() == View.VISIBLE)
                    no_net_rl.setVisibility(View.GONE);

                if (air_control_content.getVisibility() == View.GONE) {
                    air_control_content.setVisibility(View.VISIBLE);

                }

                handleStatusResponse(result);
            }

            @Override
            public void error(HttpException error) {
                loading_lay.setVisibility(View.GONE);
                air_control_content.setVisibility(View.GONE);
                no_net_rl.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Only the first entry of data is used, since one id was sent. The running value picks one of
     * three looks: 1 disables start and enables stop, 0 does the reverse, and -1 disables both.
     * Any other value updates run_state but leaves the views as they were. Code 404 clears the
     * stored "mobile" preference, opens LoginActivity and finishes the host activity; other
     * non-zero codes only show msg.
     */
    private void handleStatusResponse(String result) {
        CommonRespBean commonRespBean = JSON.parseObject(result, CommonRespBean.class);
        if (commonRespBean.code == 0) {
            AirStatusBean airStatus = JSON.parseObject(result, AirStatusBean.class);
            if (airStatus != null && airStatus.data.size() > 0) {
                run_state = airStatus.data.get(0).running;
                if (run_state == 1) {
                    tv_air_analysis_status.setText(getString(R.string.home_run));
                    tv_air_analysis_status.setTextColor(context.getResources().getColor(R.color.air_detai_run));
                    iv_air_analysis_status.setImageResource(R.drawable.air_run_icon);

                    start_device.setTextColor(getResources().getColor(R.color.line_color));
                    start_device.setBackground(getResources().getDrawable(R.drawable.bg_login_out_button));
                    start_device.setEnabled(false);

                    stop_device.setTextColor(getResources().getColor(R.color.login_button_color));
                    stop_device.setBackground(getResources().getDrawable(R.drawable.bg_blue_stroke));
                    stop_device.setEnabled(true);
                } else if (run_state == 0) {
                    tv_air_analysis_status.setText(getString(R.string.home_pause));
                    tv_air_analysis_status.setTextColor(context.getResources().getColor(R.color.red));
                    iv_air_analysis_status.setImageResource(R.mipmap.icon_air_pause);

                    start_device.setTextColor(getResources().getColor(R.color.login_button_color));
                    start_device.setBackground(getResources().getDrawable(R.drawable.bg_blue_stroke));
                    start_device.setEnabled(true);

                    stop_device.setTextColor(getResources().getColor(R.color.line_color));
                    stop_device.setBackground(getResources().getDrawable(R.drawable.bg_login_out_button));
                    stop_device.setEnabled(false);
                } else if (run_state == -1) {
                    tv_air_analysis_status.setText(getString(R.string.home_offline));
                    tv_air_analysis_status.setTextColor(context.getResources().getColor(R.color.item_right));
                    iv_air_analysis_status.setImageResource(R.drawable.home_offline_icon);

                    start_device.setTextColor(getResources().getColor(R.color.line_color));
                    start_device.setBackground(getResources().getDrawable(R.drawable.bg_login_out_button));
                    start_device.setEnabled(false);

                    stop_device.setTextColor(getResources().getColor(R.color.line_color));
                    stop_device.setBackground(getResources().getDrawable(R.drawable.bg_login_out_button));
                    stop_device.setEnabled(false);
                }
            }
        } else if (commonRespBean.code == 404) {
            Toast.makeText(context, commonRespBean.msg, Toast.LENGTH_SHORT).show();
            PrefsUtils.putValue(context, "mobile", "");
            startActivity(new Intent(context, LoginActivity.class));
            if (getActivity() != null)
                getActivity().finish();
        } else {
            Toast.makeText(context, commonRespBean.msg, Toast.LENGTH_SHORT).show();
        }

        // 查询开关机权限
        loadPowerState();
    }

    /**
     * The listed view ids are routed here by the xUtils OnClick binding set up in
     * ViewUtils.inject.
     */
    @OnClick({R.id.net_try, R.id.air_analysis_admins, R.id.record_rl1, R.id.record_rl2, R.id.start_device, R.id.stop_device, R.id.request_permission})
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.air_analysis_admins:
                intent = new Intent(context, DeviceAdminActivity.class);
                intent.putExtra("air_id", air_id);
                startActivity(intent);
                break;
            case R.id.record_rl1:
                intent = new Intent(context, OperationRecordsActivity.class);
                intent.putExtra("air_id", air_id);
                startActivity(intent);
                break;
            case R.id.record_rl2:
                intent = new Intent(context, ApplyPermissionActivity.class);
                intent.putExtra("air_id", air_id);
                startActivity(intent);
                break;
            case R.id.net_try://无网络
                load();
                break;
            case R.id.start_device://开机
                // run_state gates each command as well as the buttons' enabled flags. For example,
                // after a status of 1, start returns at once and stop sends type 2; with -1 both
                // return. Before any status reply run_state is still 0, so start would send type
                // 1.
                if (run_state == 1 || run_state == -1)
                    return;

                sendOnOffCommand(1);
                break;
            case R.id.stop_device://关机
                if (run_state == 0 || run_state == -1)
                    return;

                sendOnOffCommand(2);
                break;
            case R.id.request_permission://申请开关机权限
                Intent intent_permission = new Intent(context, DeviceAdminActivity.class);
                intent_permission.putExtra("air_id", air_id);
                intent_permission.putExtra("for_sel", true);
                // Request code 1 is sent, but onActivityResult checks only the result code, so
                // polling starts on any returned result of 100.
                startActivityForResult(intent_permission, 1);
                break;
        }
    }

    /**
     * Asks whether the current user may switch this compressor, sending its id as compressor_id.
     * With has_power 1 any polling timer is cancelled, which ends the polling started from
     * onActivityResult, and start and stop keep what the status reply set. Otherwise both are
     * greyed and disabled. In both branches apply_status 0 greys and disables the request button,
     * any other value enables it, and apply_status_tip is shown in control_type. A non-zero code
     * or a failed request changes nothing.
     */
    private void loadPowerState() {
        Map<String, String> bizParams = new HashMap<>();
        bizParams.put("compressor_id", String.valueOf(air_id));
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + "compressorcmd/currentOnOffPower?", bizParams, 3, new HttpCallBackListener2() {
            @Override
            public void success(int t, String result) {
                if (context == null) return;
                CommonRespBean commonRespBean = JSON.parseObject(result, CommonRespBean.class);

                if (commonRespBean.code == 0) {
                    OnOffPowerBean permissionBean = JSON.parseObject(result, OnOffPowerBean.class);
                    if (permissionBean.data.has_power == 1) {//有权限
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }

                        if (permissionBean.data.apply_status == 0) {
                            request_permission.setTextColor(getResources().getColor(R.color.line_color));
                            request_permission.setBackground(getResources().getDrawable(R.drawable.bg_login_out_button));
                            request_permission.setEnabled(false);
                        } else {
                            request_permission.setTextColor(getResources().getColor(R.color.login_button_color));
                            request_permission.setBackground(getResources().getDrawable(R.drawable.bg_blue_stroke));
                            request_permission.setEnabled(true);
                        }
                        control_type.setText(permissionBean.data.apply_status_tip);
                    } else {//无权限
                        start_device.setTextColor(getResources().getColor(R.color.line_color));
                        start_device.setBackground(getResources().getDrawable(R.drawable.bg_login_out_button));
                        start_device.setEnabled(false);

                        stop_device.setTextColor(getResources().getColor(R.color.line_color));
                        stop_device.setBackground(getResources().getDrawable(R.drawable.bg_login_out_button));
                        stop_device.setEnabled(false);

                        if (permissionBean.data.apply_status == 0) {
                            request_permission.setTextColor(getResources().getColor(R.color.line_color));
                            request_permission.setBackground(getResources().getDrawable(R.drawable.bg_login_out_button));
                            request_permission.setEnabled(false);
                        } else {
                            request_permission.setTextColor(getResources().getColor(R.color.login_button_color));
                            request_permission.setBackground(getResources().getDrawable(R.drawable.bg_blue_stroke));
                            request_permission.setEnabled(true);
                        }
                        control_type.setText(permissionBean.data.apply_status_tip);
                    }
                }
            }

            @Override
            public void error(HttpException error) {
            }
        });
    }

    /**
     * On code 0 the view is updated from the old run_state instead of re-querying. A state of 1
     * becomes the paused look with run_state 0, a state of 0 becomes the running look with
     * run_state 1, and any other value leaves the views unchanged. For example, stop pressed while
     * run_state is 1 sends type 2, then shows paused and enables start. No status fetch follows,
     * so the display reflects the command rather than a reported device state.
     */
    private void sendOnOffCommand(int type) {
        Map<String, String> bizParams = new HashMap<>();
        bizParams.put("operation_type", String.valueOf(type));//1-开机 2-关机
        bizParams.put("device_id", String.valueOf(air_id));
        bizParams.put("device_type", String.valueOf(1));//设备类型
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + "compressorcmd/remoteOnOff?", bizParams, 1, new HttpCallBackListener2() {
            @Override
            public void success(int t, String result) {
                if (context == null) return;
                CommonRespBean commonRespBean = JSON.parseObject(result, CommonRespBean.class);
                if (commonRespBean.code == 0) {
                    Toast.makeText(context, R.string.mod_pwd_success, Toast.LENGTH_SHORT).show();
                    if (run_state == 1) {
                        tv_air_analysis_status.setText(getString(R.string.home_pause));
                        tv_air_analysis_status.setTextColor(context.getResources().getColor(R.color.red));
                        iv_air_analysis_status.setImageResource(R.mipmap.icon_air_pause);

                        start_device.setTextColor(getResources().getColor(R.color.login_button_color));
                        start_device.setBackground(getResources().getDrawable(R.drawable.bg_blue_stroke));
                        start_device.setEnabled(true);

                        stop_device.setTextColor(getResources().getColor(R.color.line_color));
                        stop_device.setBackground(getResources().getDrawable(R.drawable.bg_login_out_button));
                        stop_device.setEnabled(false);

                        run_state = 0;
                    } else if (run_state == 0) {
                        tv_air_analysis_status.setText(getString(R.string.home_run));
                        tv_air_analysis_status.setTextColor(context.getResources().getColor(R.color.air_detai_run));
                        iv_air_analysis_status.setImageResource(R.drawable.air_run_icon);

                        start_device.setTextColor(getResources().getColor(R.color.line_color));
                        start_device.setBackground(getResources().getDrawable(R.drawable.bg_login_out_button));
                        start_device.setEnabled(false);

                        stop_device.setTextColor(getResources().getColor(R.color.login_button_color));
                        stop_device.setBackground(getResources().getDrawable(R.drawable.bg_blue_stroke));
                        stop_device.setEnabled(true);

                        run_state = 1;
                    }
                } else {
                    Toast.makeText(context, commonRespBean.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(HttpException error) {
            }
        });
    }

    /**
     * Requires a non-null timer, which onActivityResult creates before calling. A task left from
     * an earlier result is cancelled first, so repeated results do not stack queries on the same
     * timer. The new task waits 1000 ms and then runs every 10000 ms on the Timer's thread, giving
     * queries at about 1 s, 11 s and 21 s, until the timer is cancelled.
     */
    private void schedulePowerStatePolling() {
        if (timer != null && timerTask_tem != null) {
            timerTask_tem.cancel();
            timerTask_tem = null;
        }

        // 采取自动刷新
        timerTask_tem = new TimerTask() {
            @Override
            public void run() {
                // 查询开关机权限
                loadPowerState();
            }
        };
        timer.schedule(timerTask_tem, 1000, 10000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the only result code that starts polling. A new daemon Timer is created when none
        // exists, including after loadPowerState has cancelled the previous one on a grant.
        if (resultCode == 100) {
            if (timer == null)
                timer = new Timer(true);

            schedulePowerStatePolling();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops polling along with the views, so no further scheduled query starts after they are
        // gone.
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, context is null, so any callback that arrives later returns at once.
        context = null;
    }
}
