/*
 * Shows the details of the energy item named by the host activity's "energy_id" intent extra.
 * These are its name and user, plus three device sections (air, flow and ele), each filled from
 * its own part of the response. onCreateView injects the views and reads the id, but the request
 * is made in onResume, so the details reload every time the fragment resumes, and also when the
 * retry button is pressed. requestDetail posts the id, and parseDetailResponse either fills a
 * section's text views or hides the section. A response code of 404 clears the stored "mobile"
 * preference and replaces the host activity with the login screen.
 */
package com.fentevik.iot_device.fragment.energy;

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
import com.fentevik.iot_device.bean.energy.EnergyDetailMsgBean;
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

public class EnergyDetailMsgFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach. The error and parse paths check it for null before
     * showing a toast, because the fragment may have detached by the time a response arrives.
     */
    private Context context;

    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;

    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;

    @ViewInject(R.id.energy_detail_content)
    private ScrollView detailContent;

    @ViewInject(R.id.energy_air_content)
    private LinearLayout airContent;

    @ViewInject(R.id.energy_flow_content)
    private LinearLayout flowContent;

    @ViewInject(R.id.energy_ele_content)
    private LinearLayout eleContent;

    @ViewInject(R.id.energy_detail_name)
    private TextView nameText;

    @ViewInject(R.id.energy_detail_user)
    private TextView userText;

    @ViewInject(R.id.energy_detail_air_name)
    private TextView airNameText;

    @ViewInject(R.id.energy_detail_air_number)
    private TextView airNumberText;

    @ViewInject(R.id.energy_detail_air_brand)
    private TextView airBrandText;

    @ViewInject(R.id.energy_detail_air_model)
    private TextView airModelText;

    @ViewInject(R.id.energy_detail_flow_name)
    private TextView flowNameText;

    @ViewInject(R.id.energy_detail_flow_number)
    private TextView flowNumberText;

    @ViewInject(R.id.energy_detail_flow_brand)
    private TextView flowBrandText;

    @ViewInject(R.id.energy_detail_flow_model)
    private TextView flowModelText;

    @ViewInject(R.id.energy_detail_ele_name)
    private TextView eleNameText;

    @ViewInject(R.id.energy_detail_ele_number)
    private TextView eleNumberText;

    @ViewInject(R.id.energy_detail_ele_brand)
    private TextView eleBrandText;

    @ViewInject(R.id.energy_detail_ele_model)
    private TextView eleModelText;

    /**
     * Read by readEnergyId during onCreateView, so it is set before onResume sends the first
     * request.
     */
    private String energyId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_energy_detail_msg, container, false);
        // Injection must come before the loading view and the text fields are used.
        ViewUtils.inject(this, view);

        //初始化加载进度
        CustomGifView gifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        gifView.setMovieResource(R.drawable.loading_gif);
        // Only reads the id here. The load itself waits for onResume.
        readEnergyId();
        return view;
    }

    @OnClick({R.id.net_try})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.net_try:
                checkNetworkAndLoad();
                break;
        }
    }

    //获取页面传入的能效中心Id
    private void readEnergyId() {
        energyId = getActivity().getIntent().getStringExtra("energy_id");
    }

    //检测网络并获取数据
    private void checkNetworkAndLoad() {
        // There is no paging state to reset. Each successful load overwrites the text fields in
        // place.
        if (NetworkUtils.isNetworkAvailable(context)) {
            noNetLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            detailContent.setVisibility(View.VISIBLE);
            requestDetail();
        } else {
            loadingLayout.setVisibility(View.GONE);
            detailContent.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
            Toast.makeText(context, R.string.net_unconnect, Toast.LENGTH_SHORT).show();
        }
    }

    private void requestDetail() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", energyId);

        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + "Energyefficiency/detail?",
                params, 0, new HttpCallBackListener2() {
                    @Override
                    public void success(int code, String response) {
                        // Success hides the spinner and shows the detail panel again in case an
                        // earlier no-network result hid it, then parses the body.
                        loadingLayout.setVisibility(View.GONE);
                        if (noNetLayout.getVisibility() == View.VISIBLE) {
                            noNetLayout.setVisibility(View.GONE);
                        }
                        if (detailContent.getVisibility() == View.GONE) {
                            detailContent.setVisibility(View.VISIBLE);
                        }
                        parseDetailResponse(response);
                    }

                    @Override
                    public void error(HttpException e) {
                        loadingLayout.setVisibility(View.GONE);
                        // Exception code 0 swaps the detail panel for the no-network panel. Any
                        // other code only shows a toast while the fragment is attached, and the
                        // previously shown details stay visible.
                        if (e.getExceptionCode() == 0) {  //网络不可用
                            detailContent.setVisibility(View.GONE);
                            noNetLayout.setVisibility(View.VISIBLE);
                        } else if (context != null) {
                            Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 解析详情接口返回的数据
     *
     * @param response 要解析的字符串
     */
    private void parseDetailResponse(String response) {
        CommonRespBean commonBean = JSON.parseObject(response, CommonRespBean.class);
        // The response is parsed twice: first for the common code and msg, then into the detail
        // bean, but only when the code is 0.
        if (commonBean.code == 0) {
            EnergyDetailMsgBean detailBean = JSON.parseObject(response, EnergyDetailMsgBean.class);
            //填充数据
            nameText.setText(detailBean.data.baseInfo.p_name);
            userText.setText(detailBean.data.baseInfo.user_name);
            // A device section whose id is null is hidden. Otherwise its four text fields are
            // filled from that section's name, serial, brand and model fields.
            if (detailBean.data.compressor.id == null) {
                airContent.setVisibility(View.GONE);
            } else {
                airNameText.setText(detailBean.data.compressor.pName);
                airNumberText.setText(detailBean.data.compressor.cSn);
                airBrandText.setText(detailBean.data.compressor.brandName);
                airModelText.setText(detailBean.data.compressor.modelName);
            }
            if (detailBean.data.flowmeter.id == null) {
                flowContent.setVisibility(View.GONE);
            } else {
                flowNameText.setText(detailBean.data.flowmeter.p_name);
                flowNumberText.setText(detailBean.data.flowmeter.combox_sn);
                flowBrandText.setText(detailBean.data.flowmeter.brand_name);
                flowModelText.setText(detailBean.data.flowmeter.model_name);
            }
            if (detailBean.data.elec.id == null) {
                eleContent.setVisibility(View.GONE);
            } else {
                eleNameText.setText(detailBean.data.elec.p_name);
                eleNumberText.setText(detailBean.data.elec.combox_sn);
                eleBrandText.setText(detailBean.data.elec.brand_name);
                eleModelText.setText(detailBean.data.elec.model_name);
            }
        } else if (commonBean.code == 404) {
            // Returns early if the fragment is already detached, because the toast, the preference
            // write and startActivity all need the context or the activity.
            if (context == null || getActivity() == null) {
                return;
            }
            Toast.makeText(context, commonBean.msg, Toast.LENGTH_SHORT).show();
            // Writes an empty "mobile" value, then opens LoginActivity and finishes the host
            // activity, so going back does not return to this screen.
            PrefsUtils.putValue(context, "mobile", "");
            startActivity(new Intent(context, LoginActivity.class));
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (context != null) {
            Toast.makeText(context, commonBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("EnergyDetailMsgFragment");
        // Loading here, rather than in onCreateView, fetches fresh details on every resume, for
        // example when returning from another screen.
        checkNetworkAndLoad();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("EnergyDetailMsgFragment");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, the null checks in the callbacks skip any toast from a late response.
        context = null;
    }

}
