/*
 * Shows the stored configuration of one device. newInstance takes the id and title from a
 * serialized bean in the bundle. initData fetches only while no parsed data exists, and getData
 * posts the id with device_type "7" to the compressorMod path. parseData checks the response code,
 * parses the full bean, copies its brand and controller lists into fields, fills the text views
 * and keeps the related ids in int fields. refreshFragment and the tv_add button fetch again, and
 * getDryerDetailMsg hands the parsed data to callers.
 */
package com.fentevik.iot_device.function.device.dewpoint.fragment;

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
import com.fentevik.iot_device.bean.SampleBean1;
import com.fentevik.iot_device.bean.SampleBean2;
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

/**
 * 露点仪设备详情-设备信息
 */
public class DewDetailMsgFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Parsed from the bundle bean's id and sent as the "id" request parameter; stays 0 without a
     * bundle bean.
     */
    private int dryer_meter_id;
    /**
     * Set in onAttach and cleared in onDetach; getData passes it to HttpHelper.
     */
    private Context context;
    @ViewInject(R.id.tv_deviceName)
    private TextView tv_deviceName;                 //设备名称

    @ViewInject(R.id.tv_deviceCustomer)
    private TextView tv_deviceCustomer;             //客户名称

    private int pUserID;                          //客户Id
    private int industryID;                       //行业Id
    private int fcID;                             //设备类型Id

    @ViewInject(R.id.tv_deviceComBox)
    private TextView tv_deviceComBox;               //所属通讯盒

    @ViewInject(R.id.tv_deviceBrand)
    private TextView tv_deviceBrand;                //设备品牌

    /**
     * Last response parsed with code 0. Once it holds data, initData stops fetching, so only
     * refreshFragment or tv_add bring newer values.
     */
    private AddAirDeviceBean bean1;

    /**
     * These collections are replaced and refilled from the response on each code 0 parse.
     */
    private ArrayList<AddAirDeviceBean.AddFlowDevice.Brands> brandList;//品牌
    private List<AddAirDeviceBean.AddFlowDevice.Plcs> plcsList, plcsListNew;//plc
    private List<AddAirDeviceBean.AddFlowDevice.Node> nodeList;//安装端口号
    /**
     * Copied entry by entry from the response's brandPlc map with putAll.
     */
    private Map<Integer, List<Integer>> brandPlc;//品牌-plc

    /**
     * -1 until a response is parsed; a response brandID of 0 is stored as 151, any other value as
     * received.
     */
    private int brandID = -1;                     //品牌Id
    private String brandDiy;                      //自定义品牌
    /**
     * Created fresh on each initData call; parseData only writes its type.
     */
    private AddAirDeviceBean.AddFlowDevice.Brands mBrandsBundle;

    @ViewInject(R.id.tv_deviceController)
    private TextView tv_deviceController;           //控制器

    private int plcID;                            //plc控制器Id

    @ViewInject(R.id.tv_deviceModel)
    private TextView tv_deviceModel;               //设备型号

    private int modleID = -1;                     //设备型号Id

    @ViewInject(R.id.tv_deviceRatedPower)
    private TextView tv_deviceRatedPower;          //额定功率

    @ViewInject(R.id.tv_deviceDateOfManufacture)
    private TextView tv_deviceDateOfManufacture;   //出厂日期
    @ViewInject(R.id.tv_deviceNumberOfManufacture)
    private TextView tv_deviceNumberOfManufacture; //出厂编号
    @ViewInject(R.id.tv_deviceWorkPressure)
    private TextView tv_deviceWorkPressure;              //工作压力
    @ViewInject(R.id.tv_deviceProcessingGas)
    private TextView tv_deviceProcessingGas;             //处理气量
    private int coolDownID;                       //冷却方式
    @ViewInject(R.id.tv_deviceInletTemperature)
    private TextView tv_deviceInletTemperature;               //入口温度
    @ViewInject(R.id.tv_deviceDewPointTemperature)
    private TextView tv_deviceDewPointTemperature;            //露点温度
    @ViewInject(R.id.tv_devicePortNum)
    private TextView tv_devicePortNum;               //安装端口
    private int nodeNum;                          //安装端口--传值nodeNum

    private List<SampleBean1> fcList;//设备类型
    private List<SampleBean2> industryList;//行业

    /**
     * Returns null before any code 0 response. After one, it returns bean1.data, which can still
     * be null, because bean1 is assigned before the null check in parseData.
     */
    public AddAirDeviceBean.AddFlowDevice getDryerDetailMsg() {
        if (bean1 == null) return null;
        return bean1.data;
    }

    /**
     * Same bundle handling as the other detail pages: the id goes through Integer.valueOf, so a
     * non-numeric id throws and a missing bean leaves the id 0.
     */
    public static BaseFragment newInstance(Bundle bundle) {
        DewDetailMsgFragment f = new DewDetailMsgFragment();
        if (bundle != null) {
            ElectricityDetailMsgPagerBean bean = (ElectricityDetailMsgPagerBean) bundle.getSerializable("bundleBean");
            if (bean != null) {
                //标题
                if (!TextUtils.isEmpty(bean.title)) f.setTitle(bean.title);
                //id
                f.dryer_meter_id = Integer.valueOf(bean.id);
            }
        }
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
    /**
     * Injection fills the annotated text views; parseData writes to them, so it has to run first.
     */
    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dew_detail_msg, container, false);
        ViewUtils.inject(this, view);

        //加载数据
        setUserVisibleHint(true);

        return view;
    }

    /**
     * mBrandsBundle is created before any fetch because parseData sets its type. When data was
     * already parsed, no request is made and the text views are not refilled by this call.
     */
    @Override
    protected void initData() {
        mBrandsBundle = new AddAirDeviceBean.AddFlowDevice.Brands();
        if (bean1 == null || bean1.data == null) {
            getData();
        }
    }
    @Override
    protected void setDefaultFragmentTitle(String title) {
    }
    /**
     * Sets the base class's force-load flag on every call, visible or not, before delegating.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        setForceLoad(true);
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DewDetailMsgFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DewDetailMsgFragment");
    }

    //联网获取数据
    private void getData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(dryer_meter_id));
        params.put("device_type", "7");
        // Only the success path does anything: error and failure are empty, so a failed request
        // leaves every field and text view as it was.
        HttpHelper.postRequest(context, ApiEndpoints.backupBaseUrl + ApiEndpoints.compressorMod, params, 0, new HttpCallBackListener() {
            @Override
            public void success(int timeStamp, String result) {
                parseData(result);
            }

            @Override
            public void error(int error) {
            }

            @Override
            public void failure() {
            }
        });
    }

    /**
     * Fetches regardless of whether bean1 already holds data.
     */
    @Override
    public void refreshFragment() {
        getData();
    }

    //解析数据
    private void parseData(String result) {
        // Only code and msg are read first. The full AddAirDeviceBean parse happens only for code
        // 0, and any other code shows msg as a toast while the fragment is attached.
        CommonRespBean commonRespBean = JSON.parseObject(result, CommonRespBean.class);
        if (commonRespBean.code == 0) {
            // A code 0 body without data stops here, before any list or view is touched.
            bean1 = JSON.parseObject(result, AddAirDeviceBean.class);
            if (bean1.data == null)
                return;

            // New collections each time, so repeated refreshes don't pile duplicates into the
            // brand and controller lists; nodeList is created empty and not filled here.
            nodeList = new ArrayList<>();
            brandList = new ArrayList<>();
            plcsList = new ArrayList<>();
            brandPlc = new HashMap<>();

            brandList.addAll(bean1.data.brands);
            plcsList.addAll(bean1.data.plcs);
            brandPlc.putAll(bean1.data.brandPlc);

            //设备名称
            if (!TextUtils.isEmpty(bean1.data.info.pName))
                tv_deviceName.setText(bean1.data.info.pName);

            //客户名称
            if (!TextUtils.isEmpty(bean1.data.info.pUser))
                tv_deviceCustomer.setText(bean1.data.info.pUser);
            pUserID = bean1.data.info.pUserID;

            //所属通讯盒
            if (!TextUtils.isEmpty(bean1.data.info.cSn))
             tv_deviceComBox.setText(bean1.data.info.cSn);

            //行业
            industryID = bean1.data.info.industryID;

            //品牌
            String brandName = bean1.data.info.brandName;
            // Like the other string fields, a blank value leaves the view's previous text in place
            // instead of clearing it.
            if (!TextUtils.isEmpty(brandName)) tv_deviceBrand.setText(bean1.data.info.brandName);

            // For example, a response brandID of 0 becomes 151, while 37 stays 37.
            brandID = bean1.data.info.brandID == 0 ? 151 : bean1.data.info.brandID;
            brandDiy = bean1.data.info.brandDiy;
            //品牌对象存储
            mBrandsBundle.type = TextUtils.isEmpty(brandDiy) ? 0 : 1;

            //plc控制器名称
            String plcName = bean1.data.info.plcName;
            if (!TextUtils.isEmpty(plcName)) tv_deviceController.setText(bean1.data.info.plcName);
            plcID = bean1.data.info.plcID;

            //型号类型
            String model_name = bean1.data.info.modelName;
            if (!TextUtils.isEmpty(model_name)) tv_deviceModel.setText(bean1.data.info.modelName);
            // The rated power written next is numeric and set through String.valueOf with no
            // emptiness check, so it replaces the view's text on every parse.
            modleID = bean1.data.info.modelID;

            //额定功率
            tv_deviceRatedPower.setText(String.valueOf(bean1.data.info.ratedPower));

            //冷却方式
            coolDownID = bean1.data.info.coolDown;

            //安装端口
            String nodeName = bean1.data.info.nodeName;
            if (!TextUtils.isEmpty(nodeName)) tv_devicePortNum.setText(bean1.data.info.nodeName);
            // The port's display name goes to the view, while its number is kept in nodeNum.
            nodeNum = bean1.data.info.nodeNum;

            //客户名称
            if (!TextUtils.isEmpty(bean1.data.info.pUser))
                tv_deviceCustomer.setText(bean1.data.info.pUser);

            //工作压力
            if (!TextUtils.isEmpty(bean1.data.info.pr))
                tv_deviceWorkPressure.setText(bean1.data.info.pr);

            //处理气量
            if (!TextUtils.isEmpty(bean1.data.info.flow))
                tv_deviceProcessingGas.setText(bean1.data.info.flow);

            //入口温度
            if (!TextUtils.isEmpty(bean1.data.info.in_temp))
                tv_deviceInletTemperature.setText(bean1.data.info.in_temp);

            //露点温度
            if (!TextUtils.isEmpty(bean1.data.info.dew_temp))
                tv_deviceDewPointTemperature.setText(bean1.data.info.dew_temp);

            //出厂编号
            if (!TextUtils.isEmpty(bean1.data.info.made_num))
                tv_deviceNumberOfManufacture.setText(bean1.data.info.made_num);

            //出厂日期
            if (!TextUtils.isEmpty(bean1.data.info.madeDate))
                tv_deviceDateOfManufacture.setText(bean1.data.info.madeDate);
        } else if (getActivity() != null) {
            // A non-zero code shows the server's msg only while the fragment is attached, so a
            // response arriving after detach shows nothing.
            Toast.makeText(getActivity(), commonRespBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the context after detach means no further request is built with the old
        // activity.
        context = null;
    }

    /**
     * tv_add is bound through the annotation and handled here by running the same request as
     * refreshFragment.
     */
    @OnClick({R.id.tv_add})
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_add:
                getData();
                break;
            default:
                break;
        }
    }
}
