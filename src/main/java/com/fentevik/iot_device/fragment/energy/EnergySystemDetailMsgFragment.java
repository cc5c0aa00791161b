/*
 * Shows the detail of one energy item whose id comes from the host activity's "energy_id" intent
 * extra. Each onResume calls refreshPage, which checks connectivity and then either shows the
 * no-network layout or shows the loading layout and posts the id to the multDetail endpoint. The
 * reply callback hides loading and passes the body to bindDetail, which fills the name and user
 * texts and sets separate adapters for the flow and electricity lists. The context field is set on
 * attach and cleared on detach, and callbacks check it before toasting, because a reply can arrive
 * after the fragment is detached. The retry button reruns refreshPage.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.adapter.energy.EnergySystemElecListAdapter;
import com.fentevik.iot_device.adapter.energy.EnergySystemFlowListAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.energy.EnergySystemDetailMsgBean;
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

public class EnergySystemDetailMsgFragment extends Fragment {

    /**
     * Used as the analytics page key, so the start call in onResume and the end call in onPause
     * pair up under the same name.
     */
    private static final String pageName = EnergySystemDetailMsgFragment.class.getSimpleName();
    /**
     * Holds the host activity from onAttach until onDetach. A null value means the fragment is
     * detached, and callbacks check for that before showing a toast.
     */
    private Context context;
    /**
     * Sent as the "id" request parameter. It stays null if the launching intent had no "energy_id"
     * extra.
     */
    private String energyId;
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

    //流量图列表
    @ViewInject(R.id.listViewFlow)
    private ListView flowListView;

    @ViewInject(R.id.listViewElec)
    private ListView elecListView;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_systemenergy_detail_msg, container, false);
        ViewUtils.inject(this, view);
        // The loading GIF sits inside loadingLayout, so the injection on the line above must run
        // first or loadingLayout is null here.
        CustomGifView imageView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        imageView.setMovieResource(R.drawable.loading_gif);
        // This only reads the id. The first request is made in onResume, which runs after the view
        // exists.
        readEnergyId();
        return view;
    }

    private void readEnergyId() {
        Intent intent = getActivity().getIntent();
        energyId = intent.getStringExtra("energy_id");
    }

    private void refreshPage() {
        // Without a network the request is skipped and the old content is hidden, rather than left
        // on screen behind a toast.
        if(NetworkUtils.isNetworkAvailable(context)){
            noNetLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            detailContent.setVisibility(View.VISIBLE);
            requestDetail();
        }else{
            loadingLayout.setVisibility(View.GONE);
            detailContent.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
            Toast.makeText(context, R.string.net_unconnect, Toast.LENGTH_SHORT).show();
        }
    }

    private void requestDetail() {
        HashMap params = new HashMap<>();
        params.put("id", energyId);
        String energyDetailPath = ApiEndpoints.backupBaseUrl + "energyefficiency/multDetail?";
        HttpHelper.postRequestWithCallback2(context, energyDetailPath, params, 0, new HttpCallBackListener2() {
            @Override
            public void success(int code, String response) {
                // Loading is hidden before the body is parsed, so it also clears when the body
                // carries a non-zero code.
                loadingLayout.setVisibility(View.GONE);
                if(noNetLayout.getVisibility() == View.VISIBLE){
                    noNetLayout.setVisibility(View.GONE);
                }
                if(detailContent.getVisibility() == View.GONE){
                    detailContent.setVisibility(View.VISIBLE);
                }
                bindDetail(response);
            }

            @Override
            public void error(HttpException httpException) {
                loadingLayout.setVisibility(View.GONE);
                // An exception code of 0 switches to the no-network layout with its retry button.
                // Any other code keeps the content and only shows a toast.
                if(httpException.getExceptionCode() == 0){
                    detailContent.setVisibility(View.GONE);
                    noNetLayout.setVisibility(View.VISIBLE);
                }else if(context != null){
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void bindDetail(String response) {
        CommonRespBean itemRespBean = JSON.parseObject(response, CommonRespBean.class);
        // The body is parsed twice: first as the common wrapper to read code and msg, then, only
        // for code 0, as the full detail bean.
        if(itemRespBean.code == 0){
            EnergySystemDetailMsgBean energySystemDetailMsgBean = JSON.parseObject(response,EnergySystemDetailMsgBean.class);

            nameText.setText(energySystemDetailMsgBean.data.device_name);
            userText.setText(energySystemDetailMsgBean.data.username);

            EnergySystemFlowListAdapter energySystemFlowListAdapter = new EnergySystemFlowListAdapter(getContext(),energySystemDetailMsgBean.data.flow);
            flowListView.setAdapter(energySystemFlowListAdapter);

            EnergySystemElecListAdapter energySystemElecListAdapter = new EnergySystemElecListAdapter(getContext(),energySystemDetailMsgBean.data.ele);
            elecListView.setAdapter(energySystemElecListAdapter);

        }else if(itemRespBean.code == 404){
            // A 404 code blanks the stored "mobile" value, starts the login screen and finishes
            // the host activity. This guard skips all of that when the fragment is already
            // detached.
            if(context == null || getActivity() == null){
                return;
            }
            Toast.makeText(context, itemRespBean.msg, Toast.LENGTH_SHORT).show();
            PrefsUtils.putValue(context, "mobile", "");
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
            if(getActivity() != null){
                getActivity().finish();
            }
        }else{
            Toast.makeText(context, itemRespBean.msg, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
        // Refreshing here rather than in onCreateView fetches the detail again each time the page
        // returns to the foreground.
        refreshPage();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that network callbacks arriving later see null and skip their toasts.
        context = null;
    }


    @OnClick({R.id.net_try})
    public void onClick(View view){
        switch (view.getId()){
            case R.id.net_try:
                // Uses the same path as onResume, so a retry checks the network again and shows
                // loading again.
                refreshPage();
                break;
        }
    }

}
