/*
 * Vortex flowmeter parameter selection. The user picks a pipe diameter from a server-supplied list
 * in a bottom dialog, types a pressure, and submits; the reply fills up to three range rows. The
 * diameter list is requested on the first tap, and the dialog built from it is kept in mDialog and
 * shown again on later taps. Both requests post to ApiEndpoints.backupBaseUrl through HttpHelper.
 * Replies are parsed with fastjson, first as CommonRespBean to check the code, then as the
 * specific bean.
 */
package com.fentevik.iot_device.function.mine.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.function.mine.adapter.CalibreListAdapter;
import com.fentevik.iot_device.function.mine.bean.CalibreListBean;
import com.fentevik.iot_device.function.mine.bean.FlowMeterParameterSelection;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.view.MyProgressBar;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 涡街流量计参数选择
 */

public class VortexFlowMeterParameterSelectionActivity extends BaseActivity {
    private static final String TAG = VortexFlowMeterParameterSelectionActivity.class.getSimpleName();
    @ViewInject(R.id.tv_title)
    private TextView tvTitle;
    @ViewInject(R.id.btnSubmit)
    private TextView btnSubmit;
    @ViewInject(R.id.tvPipeDiameter)
    private TextView tvPipeDiameter;
    @ViewInject(R.id.etPress)
    private EditText etPress;
    @ViewInject(R.id.tvWorkingConditionRate)
    private TextView tvWorkingConditionRate;
    @ViewInject(R.id.tvWorkingConditionFlow)
    private TextView tvWorkingConditionFlow;
    @ViewInject(R.id.tvStandardFlow)
    private TextView tvStandardFlow;
    @ViewInject(R.id.llWorkingConditionRate)
    private LinearLayout llWorkingConditionRate;
    @ViewInject(R.id.llWorkingConditionFlow)
    private LinearLayout llWorkingConditionFlow;
    @ViewInject(R.id.llStandardFlow)
    private LinearLayout llStandardFlow;
    /**
     * Created in initView. getData shows it, and every callback of that request (success,
     * exception, error, failure) hides it.
     */
    private MyProgressBar myProgressBar;
    /**
     * Diameter picker. It stays null until a non-null list arrives, so after a failed fetch the
     * next tap on the diameter field asks again.
     */
    private Dialog mDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vortex_params;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tvTitle.setText(getString(R.string.vortex_flowmeter_parameter_selection));
        myProgressBar = new MyProgressBar(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initViewListener() {

    }

    @OnClick({R.id.iv_back, R.id.tvPipeDiameter, 2131231574, R.id.btnSubmit})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btnSubmit:
                // Pressure is checked before the keyboard is hidden, so when it is empty the
                // keyboard stays up for typing.
                if(TextUtils.isEmpty(etPress.getText())) {
                    Toast.makeText(getApplicationContext(), getString(R.string.pls_input_press), Toast.LENGTH_SHORT).show();
                    return;
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etPress.getWindowToken(), 0); //强制隐藏键盘
                if(TextUtils.isEmpty(tvPipeDiameter.getText())) {
                    Toast.makeText(getApplicationContext(), getString(R.string.pls_sel_pipdiameter), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Sends "1" as the first value and null as the third. The diameter is the text
                // chosen in the picker, and the pressure goes exactly as typed, without numeric
                // parsing.
                getData("1", tvPipeDiameter.getText().toString(), null, etPress.getText().toString());
                break;
            case R.id.tvPipeDiameter:
                // The first tap fetches the list, and the dialog is then built and shown on
                // success. Later taps show the cached dialog again without a new request.
                if(mDialog == null) getCalibreList();
                else mDialog.show();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    //请求参数选型
    private void getData(String type, String diameter, String extendType, String press) {
        if (myProgressBar != null) myProgressBar.showProgress(getString(R.string.submiting));
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("diameter", diameter);
        // Null on the submit path. HashMap accepts null values, so the key is still present in the
        // map handed to HttpHelper.
        params.put("extend_type", extendType);
        params.put("press", press);
        final String url = ApiEndpoints.backupBaseUrl + "tool/checkmode";
        HttpHelper.postRequestWithTag(this.getApplicationContext(), "tool/checkmode", url + "?", params, 0, new HttpCallBackListener() {
            @Override
            public void success(int reqNum, String jsonData) {
                try {
                    myProgressBar.hideProgress();
                    // The reply is parsed once as the generic response to read code and msg, and
                    // parsed again as FlowMeterParameterSelection only when code is 0.
                    CommonRespBean commonRespBean = JSON.parseObject(jsonData, CommonRespBean.class);
                    if (commonRespBean != null) {
                        if (commonRespBean.code == 0) {
                            FlowMeterParameterSelection bean = JSON.parseObject(jsonData, FlowMeterParameterSelection.class);
                            if (bean.code == 0) {
                                // When data is null no row is touched, so results from an earlier
                                // submit stay on screen.
                                if (bean.data != null) {
                                    // A range is shown as min, a double dash, max, a space and the
                                    // unit. For example, min 2, max 10 and unit m/s give "2——10
                                    // m/s". A missing section hides its row.
                                    if(bean.data.speed != null){
                                        llWorkingConditionRate.setVisibility(View.VISIBLE);
                                        tvWorkingConditionRate.setText(bean.data.speed.min + "——" + bean.data.speed.max + " " + bean.data.speed.unit);
                                    }else {
                                        llWorkingConditionRate.setVisibility(View.GONE);
                                    }
                                    // The standard range fills the row named working-condition
                                    // flow, while data.flow below fills the row named standard
                                    // flow.
                                    if(bean.data.standard != null){
                                        llWorkingConditionFlow.setVisibility(View.VISIBLE);
                                        tvWorkingConditionFlow.setText(bean.data.standard.min + "——" + bean.data.standard.max + " " + bean.data.standard.unit);
                                    }else {
                                        llWorkingConditionFlow.setVisibility(View.GONE);
                                    }
                                    if(bean.data.flow != null){
                                        llStandardFlow.setVisibility(View.VISIBLE);
                                        String flow = "";
                                        // The hourly range comes first, ending in a newline, and
                                        // the per-minute range is appended after it. If only min
                                        // is present the text is one line. If neither is present
                                        // the row is still made visible, with empty text.
                                        if(bean.data.flow.hour != null){
                                            flow = bean.data.flow.hour.min + "——" + bean.data.flow.hour.max + " " + bean.data.flow.hour.unit + "\n";
                                        }
                                        if(bean.data.flow.min != null){
                                            flow += bean.data.flow.min.min + "——" + bean.data.flow.min.max + " " + bean.data.flow.min.unit;
                                        }
                                        tvStandardFlow.setText(flow);
                                    }else {
                                        llStandardFlow.setVisibility(View.GONE);
                                    }
                                }
                            } else
                                Toast.makeText(getApplicationContext(), commonRespBean.msg, Toast.LENGTH_SHORT).show();
                        } else
                            Toast.makeText(getApplicationContext(), commonRespBean.msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any exception while parsing or filling hides all three result rows, so no
                    // partial or earlier results are left showing.
                    myProgressBar.hideProgress();
                    llWorkingConditionRate.setVisibility(View.GONE);
                    llWorkingConditionFlow.setVisibility(View.GONE);
                    llStandardFlow.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override
            public void error(int reqNum) {
                // Only the progress is hidden. No message appears, and the result rows keep
                // whatever they showed before.
                myProgressBar.hideProgress();
            }

            @Override
            public void failure() {
                myProgressBar.hideProgress();
            }
        });
    }

    //口径列表
    private void getCalibreList() {
        final String url = ApiEndpoints.backupBaseUrl + "tool/calibrelist";
        // Sent with no parameters and no progress indicator. The error and failure callbacks are
        // empty, so a failed fetch shows nothing and leaves mDialog null.
        HttpHelper.postRequestWithTag(this.getApplicationContext(), "tool/calibrelist", url + "?", null, 0, new HttpCallBackListener() {
            @Override
            public void success(int reqNum, String jsonData) {
                try {
                    CommonRespBean commonRespBean = JSON.parseObject(jsonData, CommonRespBean.class);
                    if (commonRespBean != null) {
                        if (commonRespBean.code == 0) {
                            CalibreListBean bean = JSON.parseObject(jsonData, CalibreListBean.class);
                            if(bean != null) {
                                if (bean.code == 0) {
                                    if(bean.data != null){
                                        // If the list inside data is null, showCalibreListDialog
                                        // does nothing and mDialog stays null.
                                        showCalibreListDialog(bean.data.list);//口径列表弹框
                                    }
                                } else
                                    Toast.makeText(getApplicationContext(), bean.msg, Toast.LENGTH_SHORT).show();
                            }
                        } else
                            Toast.makeText(getApplicationContext(), commonRespBean.msg, Toast.LENGTH_SHORT).show();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(int reqNum) {
            }

            @Override
            public void failure() {
            }
        });
    }

    //口径列表弹框
    private void showCalibreListDialog(List<String> list) {
        // Checking mDialog means the dialog is built only once, even when two list requests both
        // finish, for example after two quick taps. The later reply is then ignored.
        if(list != null && mDialog == null) {
            // The content view is inflated with the application context, while the dialog and the
            // adapter use the activity.
            LayoutInflater inflater = LayoutInflater.from(this.getApplicationContext());
            View view = inflater.inflate(R.layout.single_select_pw, null);
            mDialog = AppUtils.createBottomDialog(this, view);
            ListView singleListView = (ListView) view.findViewById(R.id.single_lv);
            CalibreListAdapter adapter = new CalibreListAdapter(this, list);
            singleListView.setAdapter(adapter);
            singleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The same list feeds the adapter, so position points straight at the chosen
                    // diameter string, which getData later sends.
                    tvPipeDiameter.setText(list.get(position));
                    mDialog.dismiss();
                }
            });

            // Shown right after it is built. Later taps reach it through mDialog.show() in
            // onClick.
            mDialog.show();
        }
    }
}
