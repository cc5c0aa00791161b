/*
 * Shows a dryer's basic information as a set of labelled text fields. newInstance reads the device
 * id from the bundle. getData POSTs that id to the detail endpoint, and parseData caches the
 * successful response in bean1. setDataToView then copies its fields onto the screen. initData
 * reuses the cached bean when it is present and fetches only otherwise. refreshFragment and the
 * tv_add button always fetch again. getDryerDetailMsg exposes the cached data to other code.
 */
package com.fentevik.iot_device.function.device.drymeter.fragment;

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
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.airdevice.AirDetialBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.fragment.BaseFragment;
import com.fentevik.iot_device.function.device.electricitymeter.bean.ElectricityDetailMsgPagerBean;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class DryerDetailMsgFragment extends BaseFragment implements View.OnClickListener{

    @ViewInject(R.id.tv_deviceName)
    private TextView tv_deviceName;
    @ViewInject(R.id.tv_deviceBrand)
    private TextView tv_deviceBrand;
    @ViewInject(R.id.tv_deviceController)
    private TextView tv_deviceController;
    @ViewInject(R.id.tv_deviceModel)
    private TextView tv_deviceModel;
    @ViewInject(R.id.tv_deviceCustomer)
    private TextView tv_deviceCustomer;
    @ViewInject(R.id.tv_devicePortNum)
    private TextView tv_devicePortNum;
    @ViewInject(R.id.tv_deviceComBox)
    private TextView tv_deviceComBox;
    @ViewInject(R.id.tv_deviceRatedPower)
    private TextView tv_deviceRatedPower;
    @ViewInject(R.id.tv_deviceWorkPressure)
    private TextView tv_deviceWorkPressure;
    @ViewInject(R.id.tv_deviceProcessingGas)
    private TextView tv_deviceProcessingGas;
    @ViewInject(R.id.tv_deviceInletTemperature)
    private TextView tv_deviceInletTemperature;
    @ViewInject(R.id.tv_deviceDewPointTemperature)
    private TextView tv_deviceDewPointTemperature;
    @ViewInject(R.id.tv_deviceNumberOfManufacture)
    private TextView tv_deviceNumberOfManufacture;
    @ViewInject(R.id.tv_deviceDateOfManufacture)
    private TextView tv_deviceDateOfManufacture;

    /**
     * Set in onAttach and nulled in onDetach.
     */
    private Context context;//上下文
    /**
     * Assigned only by newInstance; it stays 0 if the bundle or its bean is missing.
     */
    private int dryer_meter_id;
    /**
     * The cache of the last successful response; it is replaced only when the server replies with
     * code 0.
     */
    private AirDetialBean bean1;
    /**
     * Both are -1 until setDataToView runs, after which they take the response's values.
     */
    private int brandID = -1;
    private int modleID = -1;
    private String brandDiy;

    /**
     * Copied from the response in setDataToView alongside the displayed fields; none of them is
     * shown on screen.
     */
    private int pUserID;
    private int plcID;
    private int industryID;
    private int coolDownID;
    private int nodeNum;
    private int fcID;

    /**
     * Returns null before the first successful load, or when the response had no data object.
     */
    public AirDetialBean.AirDetial getDryerDetailMsg() {
        return  bean1 == null ? null : bean1.data;
    }


    /**
     * Integer.valueOf throws NumberFormatException when the bundle's id is not a decimal integer.
     */
    public static BaseFragment newInstance(Bundle bundle) {
        DryerDetailMsgFragment fragment = new DryerDetailMsgFragment();
        if (bundle != null) {
            // 接收bundle
            ElectricityDetailMsgPagerBean dryerDetailMsgPagerBean =
                    (ElectricityDetailMsgPagerBean) bundle.getSerializable("bundleBean");
            if (dryerDetailMsgPagerBean != null) {
                if (!TextUtils.isEmpty(dryerDetailMsgPagerBean.title)) {
                    fragment.setTitle(dryerDetailMsgPagerBean.title);
                }
                fragment.dryer_meter_id = Integer.valueOf(dryerDetailMsgPagerBean.id);
            }
        }
        return fragment;
    }


    public DryerDetailMsgFragment() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }


    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentView = inflater.inflate(R.layout.fragment_dryer_detail_msg, container, false);
        ViewUtils.inject(this, fragmentView);
        setUserVisibleHint(true);
        return fragmentView;
    }


    @Override
    protected void initData() {
        // When the cache is filled, the views are redrawn from it with no request, for example
        // after the view is recreated.
        if ((bean1==null)||(bean1.data==null)){
            getData();
        }else{
           setDataToView();
        }
    }

    @Override
    protected void setDefaultFragmentTitle(String title) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // The force-load flag is set on every visibility change, before the base class handles the
        // hint.
        setForceLoad(true);

        super.setUserVisibleHint(isVisibleToUser);



    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DryerDetailMsgFragment");
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DryerDetailMsgFragment");
    }

    /**
     * 基本信息getData
     */

    private void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(dryer_meter_id));
        params.put("device_type", "6");
        // The error and failure callbacks are empty, so a failed request leaves the current text
        // unchanged and shows no message.
        HttpHelper.postRequest(context, ApiEndpoints.backupBaseUrl + ApiEndpoints.compressorDetail, params, 0, new HttpCallBackListener() {
            @Override
            public void success(int flag, String body) {
                parseData(body);
            }

            @Override
            public void error(int flag) {

            }

            @Override
            public void failure() {

            }
        });
    }

    /**
     * Always hits the network, bypassing the cache check in initData.
     */
    @Override
    public void refreshFragment(){
        getData();
    }

    private void parseData(String body) {
        CommonRespBean jsonBean = JSON.parseObject(body, CommonRespBean.class);
        // When the code is non-zero, bean1 keeps its earlier value and the server's msg is toasted
        // if the fragment is still attached.
        if (jsonBean.code == 0) {
            bean1 = JSON.parseObject(body, AirDetialBean.class);
            // A code-0 reply without data is stored but not drawn, so the screen keeps its earlier
            // text.
            if (bean1 != null && bean1.data != null) {
                setDataToView();
            }
        } else if (getActivity() != null) {
            Toast.makeText(getActivity(), jsonBean.msg, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Expects bean1 and bean1.data to be non-null, which both callers check. Empty strings are
     * skipped, so the text already in the layout stays in place.
     */
    private void setDataToView(){

        /**
         * 设备名称
         */
        if (!TextUtils.isEmpty(bean1.data.pName)) {
            tv_deviceName.setText(bean1.data.pName);
        }

        /**
         * 用户名
         */
        if (!TextUtils.isEmpty(bean1.data.pUser)) {
            tv_deviceCustomer.setText(bean1.data.pUser);
        }
        pUserID = bean1.data.pUserID;
        /**
         * ComBox
         */
        if (!TextUtils.isEmpty(bean1.data.cSn)) {
            tv_deviceComBox.setText(bean1.data.cSn);
        }
        /**
         * 品牌
         */
        if (!TextUtils.isEmpty(bean1.data.brandName)) {
            tv_deviceBrand.setText(bean1.data.brandName);
        }

        // A zero brandID is stored as 151; for example, 0 becomes 151 and 23 stays 23.
        brandID = bean1.data.brandID== 0? 151:bean1.data.brandID;
        /**
         * plc
         */
        if (!TextUtils.isEmpty(bean1.data.plcName)) {
            tv_deviceController.setText(bean1.data.plcName);
        }
        plcID = bean1.data.plcID;

        /**
         * 型号
         */
        if (!TextUtils.isEmpty(bean1.data.modelName)) {
            tv_deviceModel.setText(bean1.data.modelName);
        }
        modleID = bean1.data.modelID;
        /**
         * 额定功率
         */
        tv_deviceRatedPower.setText(String.valueOf(bean1.data.ratedPower));

        /**
         * 冷却类型
         */
        coolDownID = bean1.data.coolDown;
        /**
         * 接口名称
         */
        if (!TextUtils.isEmpty(bean1.data.nodeName)) {
            tv_devicePortNum.setText(bean1.data.nodeName);
        }
        nodeNum = bean1.data.nodeNum;


        /**
         * 用户名
         */
        if (!TextUtils.isEmpty(bean1.data.pUser)) {
            tv_deviceCustomer.setText(bean1.data.pUser);
        }



        /**
         * 工作压力
         */
        if (!TextUtils.isEmpty(bean1.data.pr)) {
            tv_deviceWorkPressure.setText(bean1.data.pr);
        }

        /**
         * 处理气量
         */
        if (!TextUtils.isEmpty(bean1.data.flow)) {
            tv_deviceProcessingGas.setText(bean1.data.flow);
        }

        /**
         * 入口温度
         */
        if (!TextUtils.isEmpty(bean1.data.in_temp)) {
            tv_deviceInletTemperature.setText(bean1.data.in_temp);
        }

        /**
         * 露点温度
         */
        if (!TextUtils.isEmpty(bean1.data.dew_temp)) {
            tv_deviceDewPointTemperature.setText(bean1.data.dew_temp);
        }

        /**
         * 制造编号
         */
        if (!TextUtils.isEmpty(bean1.data.made_num)) {
            tv_deviceNumberOfManufacture.setText(bean1.data.made_num);
        }

        /**
         * 制造日期
         */
        if (!TextUtils.isEmpty(bean1.data.madeDate)) {
            tv_deviceDateOfManufacture.setText(bean1.data.madeDate);
        }

    }




    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }


    /**
     * Bound through the xUtils OnClick annotation to tv_add. A tap re-fetches the details and
     * redraws them on a code-0 reply.
     */
    @OnClick({R.id.tv_add})
    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.tv_add:
                 getData();
                break;
        }
    }



}
