/*
 * Shows the stored details of one pressure transmitter device: the p_name, user_name, combox_sn,
 * brand_name, protol_name and plate_sn fields of the reply. newInstance reads the device id from
 * the bundle. initData either renders a response already kept in bean1 or posts a request, and
 * parseData stores a successful reply in bean1 and fills the text views. refreshFragment and the
 * tv_add button both fetch again, and getPressureTransmittersDetailMsg exposes the loaded data to
 * other callers.
 */
package com.fentevik.iot_device.function.device.pressuretransmitters.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.AddAirDeviceBean;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.flowmeter.FlowDetailMsgBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.fragment.BaseFragment;
import com.fentevik.iot_device.function.device.electricitymeter.bean.ElectricityDetailMsgPagerBean;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PressureTransmittersDetailMsgFragment extends BaseFragment implements View.OnClickListener {

    private Context context;

    @ViewInject(R.id.tv_deviceCustomer)
    private TextView tv_deviceCustomer;
    @ViewInject(R.id.tv_deviceComBox)
    private TextView tv_deviceComBox;
    @ViewInject(R.id.tv_deviceController)
    private TextView tv_deviceController;


    @ViewInject(R.id.tv_nameplate_number)
    private TextView tv_nameplate_number;
    @ViewInject(R.id.tv_deviceBrand)
    private TextView tv_deviceBrand;

    @ViewInject(R.id.tv_pressure_transmitters)
    private TextView tv_pressure_transmitters;

    private ArrayList<AddAirDeviceBean.AddFlowDevice.Brands> brandList;
    private Map<Integer, List<Integer>> brandPlc;
    private List<AddAirDeviceBean.AddFlowDevice.Plcs> plcsList;
    private List<AddAirDeviceBean.AddFlowDevice.Plcs> plcsListNew;
    /**
     * Device id posted with each request; it is 0 when no bundleBean was supplied.
     */
    private int dryer_meter_id;

    /**
     * Last successful response. It is null until the first reply with code 0 arrives, and initData
     * reuses it instead of fetching again.
     */
    private FlowDetailMsgBean bean1;

    private int brandID = -1;

    private String brandDiy;
    private AddAirDeviceBean.AddFlowDevice.Brands mBrandsBundle;
    private int industryID;

    /**
     * Same bundle handling as the latest-data fragment: the title is set only when non-empty, and
     * the id is converted into dryer_meter_id.
     */
    public static BaseFragment newInstance(Bundle bundle) {
        PressureTransmittersDetailMsgFragment msgFragment = new PressureTransmittersDetailMsgFragment();
        if (bundle != null) {
            ElectricityDetailMsgPagerBean bundleBean = (ElectricityDetailMsgPagerBean) bundle.getSerializable("bundleBean");
            if (bundleBean != null) {
                if (!TextUtils.isEmpty(bundleBean.title)) {
                    msgFragment.setTitle(bundleBean.title);
                }
                msgFragment.dryer_meter_id = Integer.valueOf(bundleBean.id);
            }
        }
        return msgFragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pressuretransmitters_detail_msg, container, false);
        ViewUtils.inject(this, view);
        setUserVisibleHint(true);
        return view;
    }

    @Override
    protected void initData() {
        // A fresh, empty Brands object is created on every initData call.
        mBrandsBundle = new AddAirDeviceBean.AddFlowDevice.Brands();
        // Cached data is rendered without a network call; a missing response or a missing data
        // section triggers a fetch.
        if (bean1 == null || bean1.data == null) {
            getData();
        } else {
            setDataToView();
        }
    }

    /**
     * Returns null until a successful reply has been parsed.
     */
    public FlowDetailMsgBean.FlowDetailMsg getPressureTransmittersDetailMsg() {
        if (bean1 != null) return bean1.data;
        return null;
    }

    @Override
    protected void setDefaultFragmentTitle(String title) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Force-load is set on every visibility change, shown or hidden, before the base class
        // handles the hint.
        setForceLoad(true);
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PressureTransmittersDetailMsgFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PressureTransmittersDetailMsgFragment");
    }

    /**
     * Posts the id with device_type "31" to the detail endpoint under request code 0. The error
     * and failure callbacks leave the views unchanged, so a failed load shows nothing new.
     */
    private void getData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", String.valueOf(dryer_meter_id));
        map.put("device_type", "31");

        HttpHelper.postRequest(context, ApiEndpoints.baseUrl + ApiEndpoints.flowDetail, map, 0,
                new HttpCallBackListener() {

                    @Override
                    public void success(int requestCode, String result) {
                        parseData(result);
                    }

                    @Override
                    public void error(int requestCode) {
                    }

                    @Override
                    public void failure() {
                    }
                });
    }

    @Override
    public void refreshFragment() {
        getData();
    }

    private void parseData(String result) {
        CommonRespBean model = JSON.parseObject(result, CommonRespBean.class);
        // Only code 0 replaces bean1. Any other code keeps the earlier data and shows the server
        // message as a toast while the fragment is still attached.
        if (model.code == 0) {
            bean1 = JSON.parseObject(result, FlowDetailMsgBean.class);
            if (bean1 != null && bean1.data != null) {
                setDataToView();
            }
        } else if (getActivity() != null) {
            Toast.makeText(getActivity(), model.msg, Toast.LENGTH_SHORT).show();
        }
    }

    private void setDataToView() {
        // Each field is written only when non-empty, so an empty value leaves whatever text the
        // view already held.
        if (!TextUtils.isEmpty(bean1.data.p_name)) {
            tv_pressure_transmitters.setText(bean1.data.p_name);
        }
        if (!TextUtils.isEmpty(bean1.data.user_name)) {
            tv_deviceCustomer.setText(bean1.data.user_name);
        }
        if (!TextUtils.isEmpty(bean1.data.combox_sn)) {
            tv_deviceComBox.setText(bean1.data.combox_sn);
        }
        if (!TextUtils.isEmpty(bean1.data.brand_name)) {
            tv_deviceBrand.setText(bean1.data.brand_name);
        }
        if (!TextUtils.isEmpty(bean1.data.protol_name)) {
            tv_deviceController.setText(bean1.data.protol_name);
        }
        if (!TextUtils.isEmpty(bean1.data.plate_sn)) {
            tv_nameplate_number.setText(bean1.data.plate_sn);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the stored context so the detached fragment no longer references it.
        context = null;
    }

    @Override
    @OnClick({R.id.tv_add})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_add:
                getData();
                break;
        }

    }


}
