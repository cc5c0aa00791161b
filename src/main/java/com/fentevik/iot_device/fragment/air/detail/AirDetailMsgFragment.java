/*
 * Shows the specification fields and run, alarm and service status of one compressor, identified
 * by the host activity's "air_id" extra. onCreateView only injects views, looks up the three
 * status icon and label pairs, and reads the id. The request is issued from onResume, so it runs
 * each time the fragment resumes, and again from the retry button. On code 0 the reply fills the
 * text fields and picks a gray or coloured icon for each status flag. Code 404 leads to the login
 * screen, and any other code shows the server message. Both callbacks return early once onDetach
 * has cleared context.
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.airdevice.AirDetialBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class AirDetailMsgFragment extends Fragment{
    @ViewInject(R.id.air_msg_contain)
    private ScrollView msgScrollView;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;
    @ViewInject(R.id.air_detail_tv1)
    private TextView csnText;
    @ViewInject(R.id.air_detail_tv2)
    private TextView pNameText;
    @ViewInject(R.id.air_detail_tv3)
    private TextView pUserText;
    @ViewInject(R.id.air_detail_tv4)
    private TextView pStationText;
    @ViewInject(R.id.air_detail_tv5)
    private TextView industryText;
    @ViewInject(R.id.air_detail_tv6)
    private TextView brandText;
    @ViewInject(R.id.air_detail_tv7)
    private TextView modelText;
    @ViewInject(R.id.air_detail_tv8)
    private TextView plcText;
    @ViewInject(R.id.air_detail_tv9)
    private TextView pSnText;
    @ViewInject(R.id.air_detail_tv10)
    private TextView ratedPowerText;
    @ViewInject(R.id.air_detail_tv11)
    private TextView ratedVoltageText;
    @ViewInject(R.id.air_detail_tv12)
    private TextView ratedPressureText;
    @ViewInject(R.id.air_detail_tv13)
    private TextView ratedSpeedText;
    @ViewInject(R.id.air_detail_tv14)
    private TextView capacityText;
    @ViewInject(R.id.air_detail_tv15)
    private TextView madeDateText;
    @ViewInject(R.id.air_detail_tv16)
    private TextView coolingText;
    @ViewInject(R.id.air_detail_tv17)
    private TextView fcNameText;

    private Context context;
    private int airId;//空压机ID
    /**
     * These six views are looked up with findViewById in onCreateView rather than injected; the
     * status block in requestDetail recolours them.
     */
    private ImageView runIconView,warnIconView,serviceIconView;
    private TextView runTextView,warnTextView,serviceTextView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,final ViewGroup container,final Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.page_air_detail1,container,false);
        ViewUtils.inject(this,rootView);
        runIconView = (ImageView) rootView.findViewById(R.id.air_detail_page_iv1);
        warnIconView = (ImageView) rootView.findViewById(R.id.air_detail_page_iv2);
        serviceIconView = (ImageView) rootView.findViewById(R.id.air_detail_page_iv3);
        runTextView = (TextView) rootView.findViewById(R.id.air_detail_page_tv1);
        warnTextView = (TextView) rootView.findViewById(R.id.air_detail_page_tv2);
        serviceTextView = (TextView) rootView.findViewById(R.id.air_detail_page_tv3);
        // Only the id is read here; no request is made until onResume calls checkNetworkAndLoad.
        initAirId();
        return rootView;
    }

    private void checkNetworkAndLoad() {
        // Online shows the detail scroll view and requests. Offline swaps it for the no-network
        // view with its retry button.
        if(NetworkUtils.isNetworkAvailable(context)){
            noNetLayout.setVisibility(View.GONE);
            msgScrollView.setVisibility(View.VISIBLE);
            requestDetail();
        }else {
            msgScrollView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AirDetailMsgFragment");
        // Because the load sits in onResume, returning to this screen from another activity
        // fetches the details again.
        checkNetworkAndLoad();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AirDetailMsgFragment");
    }

    @OnClick({R.id.net_try})
    public void onClick(View v){
        switch (v.getId()){
            case  R.id.net_try://重试
                checkNetworkAndLoad();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化空压机ID
     */
    private void initAirId() {
        Intent intent = getActivity().getIntent();
        // -1 when the extra is missing; that value is then posted as the id.
        airId = intent.getIntExtra("air_id",-1);//获取空压机ID
    }

    /**
     * 从服务端请求空压机详情信息
     */
    private void requestDetail() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(airId));//空压机ID
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + ApiEndpoints.compressorDetail, params, 0, new HttpCallBackListener2() {
            @Override
            public void success(int statusCode, String body) {
                // A reply arriving after onDetach leaves the views untouched.
                if (context == null) return;
                CommonRespBean commonRespBean = JSON.parseObject(body, CommonRespBean.class);
                // A body that parses to null is ignored: no views change and no toast is shown.
                if (commonRespBean != null) {
                    if (commonRespBean.code == 0) {//请求成功
                        AirDetialBean airDetialBean = JSON.parseObject(body,AirDetialBean.class);
                        csnText.setText(airDetialBean.data.cSn);
                        pNameText.setText(airDetialBean.data.pName);
                        pUserText.setText(airDetialBean.data.pUser);
                        pStationText.setText(airDetialBean.data.pStation);
                        industryText.setText(airDetialBean.data.industryName);
                        brandText.setText(airDetialBean.data.brandName);
                        modelText.setText(airDetialBean.data.modelName);
                        plcText.setText(airDetialBean.data.plcName);
                        pSnText.setText(airDetialBean.data.pSn);
                        // Numeric ratings go through String.valueOf; passing an int straight to
                        // TextView.setText(int) would be treated as a string resource id.
                        ratedPowerText.setText(String.valueOf(airDetialBean.data.ratedPower));
                        ratedVoltageText.setText(String.valueOf(airDetialBean.data.ratedVoltage));
                        ratedPressureText.setText(String.valueOf(airDetialBean.data.ratedPressure));
                        ratedSpeedText.setText(String.valueOf(airDetialBean.data.ratedSpeed));
                        capacityText.setText(String.valueOf(airDetialBean.data.capacity));
                        madeDateText.setText(airDetialBean.data.madeDate);
                        // coolDown 0 selects the wind_cold string; any other value selects
                        // water_cold.
                        if (airDetialBean.data.coolDown == 0){
                            coolingText.setText(getResources().getString(R.string.wind_cold));
                        }else {
                            coolingText.setText(getResources().getString(R.string.water_cold));
                        }
                        fcNameText.setText(airDetialBean.data.fcName);
                        //以下是空压机图标状态
                        if (airDetialBean.data.isRun == 0){
                            runIconView.setImageResource(R.drawable.air_run_icon_gray);
                            runTextView.setTextColor(getResources().getColor(R.color.item_text));
                        }else {
                            runIconView.setImageResource(R.drawable.air_run_icon);
                            runTextView.setTextColor(getResources().getColor(R.color.air_detai_run));
                        }
                        if (airDetialBean.data.isAlarm == 0){
                            warnIconView.setImageResource(R.drawable.air_warn_icon_gray);
                            warnTextView.setTextColor(getResources().getColor(R.color.item_text));
                        }else {
                            warnIconView.setImageResource(R.drawable.air_warn_icon);
                            warnTextView.setTextColor(getResources().getColor(R.color.air_detai_warn));
                        }
                        if (airDetialBean.data.isService == 0){
                            serviceIconView.setImageResource(R.drawable.air_service_icon_gray);
                            serviceTextView.setTextColor(getResources().getColor(R.color.item_text));
                        }else {
                            serviceIconView.setImageResource(R.drawable.air_service_icon);
                            serviceTextView.setTextColor(getResources().getColor(R.color.air_detai_service));
                        }
                    }else if(commonRespBean.code == 404){
                        // Same logout path as the readings page: the server message is toasted,
                        // the "mobile" preference is blanked, LoginActivity is started and the
                        // host activity is finished. All of it is skipped when the fragment is no
                        // longer attached.
                        if (getActivity() != null){
                            Toast.makeText(context,commonRespBean.msg, Toast.LENGTH_SHORT).show();
                            PrefsUtils.putValue(context, "mobile", "");
                            //跳转至登录界面
                            Intent intent2 = new Intent(context, LoginActivity.class);
                            context.startActivity(intent2);
                            getActivity().finish();
                        }
                    }else {//其他情况
                        // For other codes, only a toast with the server's msg is shown. Fields
                        // from an earlier successful load keep their values.
                        Toast.makeText(context,commonRespBean.msg,Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void error(HttpException e) {
                if (context == null) return;
                // A network failure only shows a toast. The scroll view stays visible with
                // whatever it held before.
                Toast.makeText(context,getString(R.string.net_wrong),Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // context is valid only between onAttach and onDetach; a later reply returns at once.
        context = null;
    }
}
