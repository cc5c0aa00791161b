/*
 * Shows the stored details of one electricity meter in a scroll view, sharing the screen with a
 * panel for empty results and network errors. newInstance stores the meter id. initData requests
 * electricity/detail unless a response with data is already held, and a successful callback parses
 * the JSON into msgBean and fills the text views. Every outcome sets the inherited state field and
 * calls resetLayoutState, which chooses between the scroll view, the empty panel and the
 * network-error panel with its retry label. refreshFragment and the retry label both call getData
 * again, and getElectricityDetailMsg exposes the last parsed response.
 */
package com.fentevik.iot_device.function.device.electricitymeter.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.fragment.BaseFragment;
import com.fentevik.iot_device.function.device.electricitymeter.bean.ElectricityDetailMsgPagerBean;
import com.fentevik.iot_device.function.device.electricitymeter.bean.resp.ElectricityDetailRespBean;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 用电详情-基本信息
 */
public class ElectricityDetailMsgFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The content area. It is hidden whenever the empty or error panel is shown.
     */
    @ViewInject(R.id.scrollView)
    private ScrollView mScrollView;
    @ViewInject(R.id.rl_deviceStatus)
    RelativeLayout rl_deviceStatus;

    @ViewInject(R.id.tv_deviceStatus)
    private TextView tv_deviceStatus;

    @ViewInject(R.id.tv_deviceName)
    private TextView tv_deviceName;

    @ViewInject(R.id.tv_deviceCustomer)
    private TextView tv_deviceCustomer;

    @ViewInject(R.id.tv_deviceComBox)
    private TextView tv_deviceComBox;

    @ViewInject(R.id.tv_deviceBrand)
    private TextView tv_deviceBrand;

    @ViewInject(R.id.tv_deviceModel)
    private TextView tv_deviceModel;

    @ViewInject(R.id.tv_deviceProtocol)
    private TextView tv_deviceProtocol;

    @ViewInject(R.id.tv_deviceAddress)
    private TextView tv_deviceAddress;

    @ViewInject(R.id.tv_deviceSerialNumber)
    private TextView tv_deviceSerialNumber;

    @ViewInject(R.id.tv_deviceDianLiuHuGanQi)
    private TextView tv_deviceDianLiuHuGanQi;

    @ViewInject(R.id.tv_deviceDianYaHuGanQi)
    private TextView tv_deviceDianYaHuGanQi;

    @ViewInject(R.id.air_nodata_iv)
    private ImageView iv_no_data;

    @ViewInject(R.id.tv_no_data)
    private TextView tv_no_data;

    @ViewInject(R.id.tv_add)
    private TextView tv_add;

    @ViewInject(R.id.list_nodata_rl)
    private RelativeLayout list_nodata_rl;

    /**
     * Last parsed response. It is null until the first success and is replaced on every success,
     * even when its data is null.
     */
    private ElectricityDetailRespBean msgBean;
    /**
     * Meter id from the pager bean, posted as "id". It is null when newInstance received no bean.
     */
    private String mId;

    /**
     * Host context from onAttach, used for the request and for the string resources in
     * resetLayoutState. It is nulled in onDetach.
     */
    private Context context;

    /**
     * Returns the cached response, or null before the first successful request. Calling it never
     * triggers a fetch.
     */
    public ElectricityDetailRespBean getElectricityDetailMsg() {
        return msgBean;
    }

    /**
     * Reads the Serializable "bundleBean". The title is applied only when non-empty, and mId stays
     * null when the bundle or the bean is missing.
     */
    public static BaseFragment newInstance(Bundle bundle) {
        ElectricityDetailMsgFragment fragment = new ElectricityDetailMsgFragment();
        if (bundle != null) {
            ElectricityDetailMsgPagerBean bean = (ElectricityDetailMsgPagerBean) bundle
                    .getSerializable("bundleBean");
            if (null != bean) {
                String langStr = bean.title;
                if (!TextUtils.isEmpty(langStr)) {
                    fragment.setTitle(langStr);
                }
                fragment.mId = bean.id;
            }
        }
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_electricitymeter_detail_msg, container, false);
        // Injection must happen before any @ViewInject field is used.
        ViewUtils.inject(this, v);

        setUserVisibleHint(true);

        return v;
    }

    @Override
    protected void initData() {
        // A held response with data is redrawn, for example when the view is rebuilt; otherwise a
        // request is sent.
        if (msgBean == null || msgBean.data == null) {
            getData();
        } else {
            setDataToView();
        }

    }

    @Override
    protected void setDefaultFragmentTitle(String title) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The force-load flag is set before super runs, so it is in place whenever the superclass
        // handles the hint.
        setForceLoad(true);

        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {//与onPause对应
        super.onResume();
        MobclickAgent.onPageStart("ElectricityDetailMsgFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ElectricityDetailMsgFragment");
    }

    /**
     * 获取数据
     */
    private void getData() {
        HashMap map = new HashMap<>();
        map.put("id", mId);
        // Success parses and draws the response. An error shows the empty panel, and failure shows
        // the network-error panel with its retry label.
        HttpHelper.postRequestWithTag(context, "getElectricityDetailById", ApiEndpoints.baseUrl + "electricity/detail?", map, 0, new HttpCallBackListener() {
            @Override
            public void success(int key, String json) {
                parseData(json);
            }

            @Override
            public void error(int code) {
                if (code == 404) {
                    // A 404 clears the stored "mobile" value, opens login and finishes the host
                    // activity if attached. State 1 is still applied afterwards.
                    PrefsUtils.putValue(context, "mobile", "");
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
                state = 1;
                resetLayoutState();
            }

            @Override
            public void failure() {
                state = 2;
                resetLayoutState();
            }
        });
    }

    @Override
    public void refreshFragment() {
        // Re-fetches without any loading indicator; the current views stay until the response is
        // drawn.
        getData();
    }

    /**
     * 解析数据
     *
     * @param json
     */
    private void parseData(String json) {
        // The response code is not checked. A reply without data leaves msgBean.data null, which
        // setDataToView turns into the empty panel.
        msgBean = JSON.parseObject(json, ElectricityDetailRespBean.class);
        setDataToView();
    }

    private void setDataToView() {
        if (null != msgBean && null != msgBean.data) {
            // Each field is written only when non-empty, so an empty or missing value keeps
            // whatever text the view already holds. For example, status_name "" after a refresh
            // leaves the previous status visible.
            if (!TextUtils.isEmpty(msgBean.data.status_name)) {
                tv_deviceStatus.setText(msgBean.data.status_name);
            }

            if (!TextUtils.isEmpty(msgBean.data.p_name)) {
                tv_deviceName.setText(msgBean.data.p_name);
            }

            if (!TextUtils.isEmpty(msgBean.data.user_name)) {
                tv_deviceCustomer.setText(msgBean.data.user_name);
            }

            if (!TextUtils.isEmpty(msgBean.data.combox_sn)) {
                tv_deviceComBox.setText(msgBean.data.combox_sn);
            }

            if (!TextUtils.isEmpty(msgBean.data.brand_name)) {
                tv_deviceBrand.setText(msgBean.data.brand_name);
            }

            if (!TextUtils.isEmpty(msgBean.data.model_name)) {
                tv_deviceModel.setText(msgBean.data.model_name);
            }

            if (!TextUtils.isEmpty(msgBean.data.protol_name)) {
                tv_deviceProtocol.setText(msgBean.data.protol_name);
            }

            if (!TextUtils.isEmpty(msgBean.data.addr)) {
                tv_deviceAddress.setText(msgBean.data.addr);
            }

            if (!TextUtils.isEmpty(msgBean.data.plate_sn)) {
                tv_deviceSerialNumber.setText(msgBean.data.plate_sn);
            }

            if (!TextUtils.isEmpty(msgBean.data.current_ratio)) {
                tv_deviceDianLiuHuGanQi.setText(msgBean.data.current_ratio);
            }

            if (!TextUtils.isEmpty(msgBean.data.voltage_ratio)) {
                tv_deviceDianYaHuGanQi.setText(msgBean.data.voltage_ratio);
            }

            // The content is revealed only after every field has been written.
            state = 0;
            resetLayoutState();
        } else {
            state = 1;
            resetLayoutState();
        }
    }

    /**
     * Maps state 0 to the scroll view, 1 to the empty panel and 2 to the network-error panel with
     * a retry label; other values change nothing. Cases 1 and 2 read resources through context.
     */
    private void resetLayoutState() {
        switch (state) {
            case 1:
                mScrollView.setVisibility(View.GONE);
                list_nodata_rl.setVisibility(View.VISIBLE);

                iv_no_data.setImageResource(R.mipmap.icon_no_order_data);
                String no_data = context.getResources().getString(R.string.no_data);
                tv_no_data.setText(no_data);
                // Retry is hidden for an empty result and offered only in case 2.
                tv_add.setVisibility(View.GONE);
                break;
            case 0:
                list_nodata_rl.setVisibility(View.GONE);
                mScrollView.setVisibility(View.VISIBLE);
                break;
            case 2:
                mScrollView.setVisibility(View.GONE);
                list_nodata_rl.setVisibility(View.VISIBLE);

                iv_no_data.setImageResource(R.mipmap.icon_no_net);
                String net_wrong = context.getResources().getString(R.string.net_wrong);
                tv_no_data.setText(net_wrong);
                String load_aging = context.getResources().getString(R.string.load_aging);
                tv_add.setText(load_aging);
                tv_add.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulled on detach, so the context reference does not outlive the host.
        this.context = null;
    }

    /**
     * xUtils binds this handler to tv_add, the retry label shown in state 2.
     */
    @OnClick({R.id.tv_add})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add:
                getData();
                break;
        }
    }

}
