/*
 * Shows a flowmeter's descriptive details. On view creation it reads the meter id from the host
 * intent. Each onResume posts that id to the detail endpoint when the network is available, or
 * shows a network toast otherwise. A response is checked through the common envelope, then parsed
 * as FlowDetailMsgBean and copied field by field into nine text views; a nonzero code shows the
 * server message instead. Context is held from onAttach to onDetach, and the success callback
 * returns early once it is null.
 */
package com.fentevik.iot_device.fragment.flow;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.flowmeter.FlowDetailMsgBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class FlowDetailMsgFragment extends Fragment {
    @ViewInject(R.id.flow_detail_status)
    private TextView statusView;
    @ViewInject(R.id.flow_detail_name)
    private TextView nameView;
    @ViewInject(R.id.flow_detail_user)
    private TextView userView;
    @ViewInject(R.id.flow_detail_code)
    private TextView codeView;
    @ViewInject(R.id.flow_detail_brand)
    private TextView brandView;
    @ViewInject(R.id.flow_detail_model)
    private TextView modelView;
    @ViewInject(R.id.flow_detail_tv6)
    private TextView protocolView;
    @ViewInject(R.id.flow_detail_tv7)
    private TextView addrView;
    @ViewInject(R.id.flow_detail_tv8)
    private TextView plateView;
    /**
     * Set in onAttach and nulled in onDetach; the success callback checks it so a response
     * arriving after detach is dropped.
     */
    private Context context;
    /**
     * Stays -1 if the intent lacks "flow_detai_id"; the request then sends "-1".
     */
    private int flowId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_flow_detail_msg, container, false);
        ViewUtils.inject(this, contentView);
        // Must run after injection and before onResume, which sends flowId.
        readFlowId();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FlowDetailMsgFragment");
        // This runs on every resume, so returning to this fragment fetches the details again.
        if (NetworkUtils.isNetworkAvailable(context)){
            loadFlowDetail();
        }else {
            Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FlowDetailMsgFragment");
    }

    /**
     * 获取流量计id
     */
    private void readFlowId(){
        flowId = getActivity().getIntent().getIntExtra("flow_detai_id", -1);
    }

    /**
     * 加载数据
     */
    private void loadFlowDetail(){
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(flowId));
        // Only success changes anything; error and failure leave the views as they were.
        HttpHelper.postRequest(context, ApiEndpoints.backupBaseUrl + ApiEndpoints.flowDetail, params, 0, new HttpCallBackListener() {
            @Override
            public void success(int result, String response) {
                if (context == null) {
                    return;
                }
                bindFlowDetail(response);
            }

            @Override
            public void error(int result) {

            }

            @Override
            public void failure() {

            }
        });
    }

    /**
     * 数据显示
     */
    private void bindFlowDetail(String json){
        // The envelope is read for code and msg only; the second, full parse of the same JSON
        // happens only for code 0.
        CommonRespBean respBean = JSON.parseObject(json, CommonRespBean.class);
        if (respBean.code == 0){
            FlowDetailMsgBean flowDetailMsgBean = JSON.parseObject(json, FlowDetailMsgBean.class);
            statusView.setText(flowDetailMsgBean.data.status_name);
            nameView.setText(flowDetailMsgBean.data.p_name);
            userView.setText(flowDetailMsgBean.data.user_name);
            codeView.setText(flowDetailMsgBean.data.combox_sn);
            brandView.setText(flowDetailMsgBean.data.brand_name);
            modelView.setText(flowDetailMsgBean.data.model_name);
            protocolView.setText(flowDetailMsgBean.data.protol_name);
            addrView.setText(flowDetailMsgBean.data.addr);
            plateView.setText(flowDetailMsgBean.data.plate_sn);
        }else {
            Toast.makeText(context, respBean.msg, Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }
}
