/*
 * Shows one station's details. On each resume it removes the device rows it added before, checks
 * the network and posts the station id to the station detail endpoint; the id comes from the host
 * activity's intent. A successful response is parsed twice, once for the common code and once into
 * the station bean. The name, the user and six device groups are then filled in, and each group
 * gets one inflated row per device. The context field is set in onAttach and cleared in onDetach,
 * and the HTTP callbacks check it before they touch any view. The retry button runs the same
 * network check and request again.
 */
package com.fentevik.iot_device.fragment.station;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.station.StationMsgBean;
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
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class StationDetailMsgFragment extends Fragment {

    /**
     * Host activity, cached in onAttach and set to null in onDetach. It is used for the network
     * check, toasts, inflation and resource lookups, and its null state tells the callbacks the
     * fragment is gone.
     */
    private Context context;

    @ViewInject(R.id.station_detail_content)
    private ScrollView detailScroll;   // 详情内容滚动容器
    @ViewInject(R.id.station_air_content)
    private LinearLayout airContent;    // 空压机容器
    @ViewInject(R.id.station_flow_content)
    private LinearLayout flowContent;   // 流量计容器
    @ViewInject(R.id.station_ele_content)
    private LinearLayout eleContent;    // 电量仪容器
    @ViewInject(R.id.station_dryer_content)
    private LinearLayout dryerContent;  // 干燥机容器
    @ViewInject(R.id.station_dew_content)
    private LinearLayout dewContent;    // 露点仪容器
    @ViewInject(R.id.station_pre_content)
    private LinearLayout preContent;    // 压力变送容器
    @ViewInject(R.id.station_detail_name)
    private TextView nameText;          // 站房名称
    @ViewInject(R.id.station_detail_user)
    private TextView userText;          // 用户名称
    /**
     * The current height of this layout is copied onto every device row built in addDeviceItem.
     */
    @ViewInject(R.id.station_msg_rl1)
    private RelativeLayout msgLayout;   // 设备信息子项布局

    @ViewInject(R.id.loading_lay)     // 加载中布局
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.no_net_rl)       // 没网络布局
    private RelativeLayout noNetLayout;

    private String stationId;      // 站房ID


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Caches the host so later code can use context without calling getActivity() each time.
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_station_detail_msg, container, false);
        // Injection must run before the next line, because loadingLayout is only filled in by the
        // @ViewInject fields.
        ViewUtils.inject(this, rootView);
        CustomGifView gifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        gifView.setMovieResource(R.drawable.loading_gif);
        // Only the id is read here. The first request is made from onResume, so loading starts
        // when the fragment becomes visible.
        loadArgs();

        return rootView;
    }

    /**
     * 获取传递参数
     */
    private void loadArgs() {
        // getIntExtra returns -1 when the extra is absent, so stationId then becomes the string
        // "-1".
        stationId = String.valueOf(getActivity().getIntent().getIntExtra("flow_detai_id", -1));
    }

    /**
     * 刷新内容
     */
    private void refreshContent() {
        // The network is checked before any request. With no connection, only the no-network
        // layout is shown and nothing is sent.
        if (NetworkUtils.isNetworkAvailable(context)) { // 判断是否有网络
            // 设置显示布局
            noNetLayout.setVisibility(View.GONE);
            // Both the loading layout and the scroll stay visible while the request runs; the
            // callbacks hide the loading layout.
            loadingLayout.setVisibility(View.VISIBLE);
            detailScroll.setVisibility(View.VISIBLE);

            // 发起请求
            requestDetail();
        } else {
            // 设置显示布局
            loadingLayout.setVisibility(View.GONE);
            detailScroll.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 请求详情
     */
    private void requestDetail() {
        // The only request parameter is the station id.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("id", stationId);

        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + "station/detail?",
                paramsMap, 0, new HttpCallBackListener2() {
                    @Override
                    public void success(int statusCode, String responseString) {
                        // A response that arrives after onDetach cleared the context returns here
                        // without touching any view.
                        if (context == null) {
                            return;
                        }
                        // While attached, both callbacks hide the loading layout first, so the
                        // spinner never stays up after a response.
                        loadingLayout.setVisibility(View.GONE);
                        // Restores the normal layout in case an earlier failure left the
                        // no-network layout showing.
                        if (noNetLayout.getVisibility() == View.VISIBLE) {
                            noNetLayout.setVisibility(View.GONE);
                        }
                        if (detailScroll.getVisibility() == View.GONE) {
                            detailScroll.setVisibility(View.VISIBLE);
                        }
                        showDetail(responseString);
                    }

                    @Override
                    public void error(HttpException error) {
                        if (context == null) {
                            return;
                        }
                        loadingLayout.setVisibility(View.GONE);
                        // An exception code of 0 is treated as a lost connection and switches to
                        // the no-network layout with its retry button. Any other code keeps the
                        // current content and only shows a toast.
                        int statusCode = error.getExceptionCode();
                        if (statusCode == 0) {                  // 显示没网络布局
                            detailScroll.setVisibility(View.GONE);
                            noNetLayout.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 根据请求的数据显示
     */
    private void showDetail(String responseString) {
        // The body is first parsed into the common bean only to read code and msg. The full
        // station bean is parsed only when code is 0.
        CommonRespBean commonRespBean = JSON.parseObject(responseString, CommonRespBean.class);
        if (commonRespBean.code == 0) {
            StationMsgBean stationMsgBean = JSON.parseObject(responseString, StationMsgBean.class);
            nameText.setText(stationMsgBean.data.baseInfo.p_name);
            userText.setText(stationMsgBean.data.baseInfo.user_name);
            // 空压机
            if (stationMsgBean.data.deviceList.compressor != null && stationMsgBean.data.deviceList.compressor.size()!= 0){
                // Each of the six groups follows this pattern: a null or empty list hides the
                // group, otherwise one row per device is appended with the group's type index from
                // 0 to 5. For example, three compressors add three rows to airContent, and only
                // the first row carries the group label.
                airContent.setVisibility(View.VISIBLE);
                for (int i = 0; i < stationMsgBean.data.deviceList.compressor.size(); i++) {
                    // Rows are appended, not replaced, so the containers must be emptied
                    // beforehand; onResume does this through clearDeviceViews.
                    addDeviceItem(airContent, 0, stationMsgBean.data.deviceList.compressor.get(i).p_name, i);
                }
            } else {
                airContent.setVisibility(View.GONE);
            }

            // 流量计
            if (stationMsgBean.data.deviceList.flowmeter != null && stationMsgBean.data.deviceList.flowmeter.size() !=0){
                flowContent.setVisibility(View.VISIBLE);
                for (int i = 0; i < stationMsgBean.data.deviceList.flowmeter.size(); i++) {
                    addDeviceItem(flowContent, 1, stationMsgBean.data.deviceList.flowmeter.get(i).p_name, i);
                }
            } else {
                flowContent.setVisibility(View.GONE);
            }

            // 电量仪
            if (stationMsgBean.data.deviceList.electricity != null && stationMsgBean.data.deviceList.electricity.size() !=0){
                eleContent.setVisibility(View.VISIBLE);
                for (int i = 0; i < stationMsgBean.data.deviceList.electricity.size(); i++) {
                    addDeviceItem(eleContent, 2, stationMsgBean.data.deviceList.electricity.get(i).p_name, i);
                }
            } else {
                eleContent.setVisibility(View.GONE);
            }

            // 干燥机
            if (stationMsgBean.data.deviceList.dry != null && stationMsgBean.data.deviceList.dry.size() !=0){
                dryerContent.setVisibility(View.VISIBLE);
                for (int i = 0; i < stationMsgBean.data.deviceList.dry.size(); i++) {
                    addDeviceItem(dryerContent, 3, stationMsgBean.data.deviceList.dry.get(i).p_name, i);
                }
            } else {
                dryerContent.setVisibility(View.GONE);
            }

            // 露点仪
            if (stationMsgBean.data.deviceList.dew != null && stationMsgBean.data.deviceList.dew.size() !=0){
                dewContent.setVisibility(View.VISIBLE);
                for (int i = 0; i < stationMsgBean.data.deviceList.dew.size(); i++) {
                    addDeviceItem(dewContent, 4, stationMsgBean.data.deviceList.dew.get(i).p_name, i);
                }
            } else {
                dewContent.setVisibility(View.GONE);
            }

            // 压力变送
            if (stationMsgBean.data.deviceList.presssensor != null && stationMsgBean.data.deviceList.presssensor.size()!=0){
                preContent.setVisibility(View.VISIBLE);
                for (int i = 0; i < stationMsgBean.data.deviceList.presssensor.size(); i++) {
                    addDeviceItem(preContent, 5, stationMsgBean.data.deviceList.presssensor.get(i).p_name, i);
                }
            }else {
                preContent.setVisibility(View.GONE);
            }

        } else if (commonRespBean.code == 404) { // 404：清除登录信息并跳转登录页
            // Code 404 logs the user out. The stored mobile value is blanked, the login screen is
            // started, and the host activity is finished.
            Toast.makeText(context, commonRespBean.msg, Toast.LENGTH_SHORT).show();
            PrefsUtils.putValue(context, "mobile", "");
            startActivity(new Intent(context, LoginActivity.class));
            // getActivity() returns null once the fragment is detached, so finish is skipped in
            // that case.
            if (getActivity() != null)
                getActivity().finish();
        } else {
            // Any other code only shows the server's message.
            Toast.makeText(context,commonRespBean.msg,Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 添加每个子项
     */
    private void addDeviceItem(LinearLayout layout, int type, String name, int position) {
        // Each call inflates a new row from item_for_station_show and adds its station_item layout
        // to the given group container.
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_for_station_show, null);
        RelativeLayout itemLayout = (RelativeLayout) view.findViewById(R.id.station_item);
        // Width fills the container, and height is copied from msgLayout's current height, so each
        // device row matches that layout's size.
        itemLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, msgLayout.getHeight()));
        layout.addView(itemLayout);
        TextView itemNameText = (TextView) itemLayout.findViewById(R.id.add_item_name);
        // The label shows only at position 0, so a group reads as one label followed by its device
        // names.
        if (position == 0){
            itemNameText.setVisibility(View.VISIBLE);
        }else {
            itemNameText.setVisibility(View.GONE);
        }
        TextView itemValueText = (TextView) itemLayout.findViewById(R.id.add_station_value);
        itemValueText.setText(name);
        // type picks the label text. A value outside 0 to 5 leaves the label as it was inflated.
        switch (type){
            // 空压机
            case 0:
                itemNameText.setText(context.getResources().getString(R.string.air));
                break;
            // 流量计
            case 1:
                itemNameText.setText(context.getResources().getString(R.string.flow_meter));
                break;
            // 电量仪
            case 2:
                itemNameText.setText(context.getResources().getString(R.string.electricity_meter));
                break;
            // 干燥机
            case 3:
                itemNameText.setText(context.getResources().getString(R.string.drying_machine));
                break;
            // 露点仪
            case 4:
                itemNameText.setText(context.getResources().getString(R.string.dew_point_meter));
                break;
            // 压力变送
            case 5:
                itemNameText.setText(context.getResources().getString(R.string.pressure_transmitters));
                break;
        }
    }

    /**
     * 重新添加数据时清理已添加过的子项
     */
    private void clearDeviceViews(){
        // Each container is null-checked, so any container not yet injected is skipped.
        if (airContent!=null) {
            airContent.removeAllViews();
        }
        if (flowContent!=null) {
            flowContent.removeAllViews();
        }
        if (eleContent!=null) {
            eleContent.removeAllViews();
        }
        if(dryerContent!=null) {
            dryerContent.removeAllViews();
        }
        if (dewContent!=null) {
            dewContent.removeAllViews();
        }
        if (preContent!=null) {
            preContent.removeAllViews();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("StationDetailMsgFragment");
        // Clearing first matters because showDetail only appends rows; without it, every resume
        // would add another copy of each device.
        clearDeviceViews();
        refreshContent();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page started in onResume, so the page is timed only while it is
        // visible.
        MobclickAgent.onPageEnd("StationDetailMsgFragment");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the context tells the pending request callbacks that the fragment is detached.
        context = null;
    }

    @OnClick({R.id.net_try})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.net_try:
                // Retry runs the same network check and request as a resume.
                refreshContent();
                break;
        }
    }
}
