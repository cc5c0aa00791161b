/*
 * Lets the user pick a pipe diameter from a server list and enter a pressure, then submits both to
 * tool/checkmode with the type and extend_type from the creating Bundle and shows the flow ranges
 * in the reply. newInstance stores the Bundle values, initViews binds the views, and initData
 * hides the two working-condition rows. A tap on the diameter field runs getCalibreList, whose
 * reply feeds showCalibreListDialog; the dialog it builds is kept in mDialog and reused on later
 * taps. Submit checks the inputs and calls getData, which fills the standard-flow row while
 * myProgressBar is shown.
 */
package com.fentevik.iot_device.function.mine.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.fentevik.iot_device.function.crm.order.fragment.BaseFragment;
import com.fentevik.iot_device.function.mine.adapter.CalibreListAdapter;
import com.fentevik.iot_device.function.mine.bean.CalibreListBean;
import com.fentevik.iot_device.function.mine.bean.FlowMeterParameterSelection;
import com.fentevik.iot_device.function.mine.bean.ThermalFlowMeterParameterBean;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.view.MyProgressBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PFlowMeterParameterSelectionItemFragment extends BaseFragment {
    @ViewInject(R.id.tvPipeDiameter)
    private TextView tvPipeDiameter;
    @ViewInject(R.id.etPress)
    private EditText etPress;
    @ViewInject(R.id.btnSubmit)
    private TextView btnSubmit;
    @ViewInject(R.id.tvStandardFlow)//标况流量
    private TextView tvStandardFlow;
    @ViewInject(R.id.tvWorkingConditionFlow)//工况流量
    private TextView tvWorkingConditionFlow;
    @ViewInject(R.id.tvWorkingConditionRate)//工况流速
    private TextView tvWorkingConditionRate;
    @ViewInject(R.id.llPress)
    private LinearLayout llPress;
    @ViewInject(R.id.llStandardFlow)//标况流量
    private LinearLayout llStandardFlow;
    @ViewInject(R.id.llWorkingConditionFlow)//工况流量
    private LinearLayout llWorkingConditionFlow;
    @ViewInject(R.id.llWorkingConditionRate)//工况流速
    private LinearLayout llWorkingConditionRate;
    private static final String TAG = PFlowMeterParameterSelectionItemFragment.class
            .getSimpleName();
    /**
     * Set only by newInstance from the Bundle's bean and posted unchanged with every checkmode
     * request; both stay null when no bean was supplied.
     */
    private String type, entend_type;
    /**
     * Built in initViews, shown when getData starts and hidden in each callback path.
     */
    private MyProgressBar myProgressBar;
    /**
     * Diameter picker, null until a calibre list reply arrives; once set, each diameter tap
     * reshows it instead of fetching again.
     */
    private Dialog mDialog;

    /**
     * A null Bundle or a missing bean gives a fragment with no title set and null type values; an
     * empty title is skipped, so setTitle only gets non-empty text.
     */
    public static BaseFragment newInstance(Bundle bundle) {
        PFlowMeterParameterSelectionItemFragment fragment = new PFlowMeterParameterSelectionItemFragment();
        if (bundle != null) {
            ThermalFlowMeterParameterBean paramBean = (ThermalFlowMeterParameterBean) bundle
                    .getSerializable("bundleBean");
            if (paramBean != null) {
                if (!TextUtils.isEmpty(paramBean.title)) {
                    fragment.setTitle(paramBean.title);
                }
                fragment.type = paramBean.type;
                fragment.entend_type = paramBean.extend_type;
            }
        }
        return fragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Force-load is switched on at every visibility change, before the base class handles that
        // change.
        setForceLoad(true);
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The same layout serves the T fragment as well; each fragment hides the rows it does not
        // need in initData.
        View view = inflater.inflate(R.layout.fragment_thermal_params, null,
                false);
        // Fills every @ViewInject field and binds the @OnClick handler; initData and onClick use
        // these views, so this has to run first.
        ViewUtils.inject(this, view);
        myProgressBar = new MyProgressBar(getContext());
        return view;
    }

    @Override
    protected void initData() {
        // Only the pressure and standard-flow rows stay in use; nothing in this class makes the
        // working-condition rows visible again.
        llWorkingConditionRate.setVisibility(View.GONE);
        llWorkingConditionFlow.setVisibility(View.GONE);
    }

    @Override
    protected void setDefaultFragmentTitle(String title) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing keyed by TAG, the simple class name; it starts here and ends in
        // onPause, so each visible stretch counts as one page.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * One handler serves the submit button, the diameter field and the tvConvert id.
     */
    @OnClick({R.id.btnSubmit, R.id.tvPipeDiameter, R.id.tvConvert})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:

                // Pressure is required here, and an empty field stops before the keyboard is
                // hidden, so the keyboard stays open for input.
                if (TextUtils.isEmpty(etPress.getText())) {
                    Toast.makeText(getContext(), getString(R.string.pls_input_press), Toast.LENGTH_SHORT).show();
                    return;
                }
                //开始计算
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etPress.getWindowToken(), 0);
                //隐藏软盘


                if (TextUtils.isEmpty(tvPipeDiameter.getText())) {
                    Toast.makeText(getContext(), getString(R.string.pls_sel_pipdiameter), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The diameter text is set only by the picker, so passing the check above means an
                // entry was chosen; it and the pressure go out as the raw on-screen strings, with
                // no numeric parsing here.
                getData(type, tvPipeDiameter.getText().toString(), entend_type, etPress.getText().toString());
                break;
            case R.id.tvPipeDiameter:
                // The first tap fetches the list and the dialog is built inside that reply; if the
                // fetch fails or brings no list, mDialog stays null and the next tap fetches
                // again.
                if (mDialog == null) {
                    getCalibreList();
                } else {
                    mDialog.show();
                }
                break;
            case R.id.tvConvert:
                break;
        }
    }

    /**
     * Posts the four values to tool/checkmode on the backup base URL and writes the hourly and
     * per-minute flow ranges from the reply into the standard-flow row.
     */
    private void getData(String type, String diameter, String extend_type, String press) {
        if (myProgressBar != null)
            myProgressBar.showProgress(getString(R.string.submiting));
        Map<String, String> params = new HashMap<>();
        params.put("type", type);
        params.put("diameter", diameter);
        params.put("extend_type", extend_type);
        params.put("press", press);
        // Each of the three callbacks hides the progress bar, so the spinner clears however the
        // request ends.
        HttpHelper.postRequestWithTag(getContext(), "tool/checkmode", ApiEndpoints.backupBaseUrl + "tool/checkmode?", params, 0, new HttpCallBackListener() {
            @Override
            public void success(int tag, String jsonStr) {
                try {
                    // Hidden before any parsing, so it is gone even if a later step throws.
                    myProgressBar.hideProgress();
                    // The body is parsed twice: first into the common envelope for code and msg,
                    // then, only on code 0, into the full selection bean.
                    CommonRespBean commonRespBean = JSON.parseObject(jsonStr, CommonRespBean.class);
                    if (commonRespBean != null) {
                        if (commonRespBean.code == 0) {
                            // The reply can hold an empty array where SpeedBean or StandardBean is
                            // declared; turning "speed":[] and "standard":[] into empty objects
                            // lets the second parse bind empty beans. Only these exact spellings,
                            // with no spaces, are rewritten.
                            jsonStr = jsonStr.replace("\"speed\":[]", "\"speed\":{}");
                            jsonStr = jsonStr.replace("\"standard\":[]", "\"standard\":{}");
                            FlowMeterParameterSelection selection = JSON.parseObject(jsonStr, FlowMeterParameterSelection.class);
                            if (selection.code == 0) {
                                // With no data block nothing on screen changes, so an earlier
                                // result stays visible.
                                if (selection.data != null) {
                                    /*标况流量*/
                                    if (selection.data.flow != null) {
                                        llStandardFlow.setVisibility(View.VISIBLE);
                                        String str1 = null, str2 = null;
                                        FlowMeterParameterSelection.DataBean.FlowBean bean = selection.data.flow;
                                        if (bean.hour != null) {
                                            // Example: hour min 2 and max 30 give "2.0——30.0 "
                                            // plus the unit and a newline, since doubles print as
                                            // 2.0 and 30.0; a missing unit prints as null.
                                            str1 = bean.hour.min + "——" + bean.hour.max + " " + bean.hour.unit + "\n";
                                        }
                                        if (bean.min != null) {
                                            str2 = bean.min.min + "——" + bean.min.max + " " + bean.min.unit;
                                        }
                                        // The hour line comes first and already ends in a newline,
                                        // so the two ranges stack on two lines; with only one
                                        // present it is shown alone, and with neither the row
                                        // stays visible with empty text.
                                        tvStandardFlow.setText(str2 == null ? str1 : (str1 == null ? str2 : (str1 + str2)));
                                    } else {
                                        // A reply with no flow block hides the row, taking any
                                        // earlier result out of view.
                                        llStandardFlow.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                Toast.makeText(getContext(), commonRespBean.msg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getContext(), commonRespBean.msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception e) {
                    // Any exception from parsing or view updates lands here: the spinner is hidden
                    // and the earlier result is wiped and its row hidden, so no stale range stays
                    // on screen.
                    myProgressBar.hideProgress();
                    tvStandardFlow.setText(null);
                    llStandardFlow.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override
            public void error(int tag) {
                // On error or failure only the spinner is cleared; no message is shown and the
                // last result remains.
                myProgressBar.hideProgress();

            }

            @Override
            public void failure() {
                myProgressBar.hideProgress();

            }
        });
    }

    /**
     * Fetches the diameter options with no parameters; error and failure are ignored, which leaves
     * mDialog null, so the next diameter tap retries.
     */
    private void getCalibreList() {
        HttpHelper.postRequestWithTag(getContext(), "tool/calibrelist", ApiEndpoints.backupBaseUrl + "tool/calibrelist?", null, 0, new HttpCallBackListener() {

            @Override
            public void success(int tag, String jsonStr) {
                try {
                    // The same two-stage parse as getData: envelope first, then the list bean,
                    // whose own code is checked again.
                    CommonRespBean commonRespBean = JSON.parseObject(jsonStr, CommonRespBean.class);
                    if (commonRespBean != null) {
                        if (commonRespBean.code == 0) {
                            CalibreListBean calibreListBean = JSON.parseObject(jsonStr, CalibreListBean.class);
                            if (calibreListBean != null) {
                                if (calibreListBean.code == 0) {
                                    if (calibreListBean.data != null) {
                                        // A null list inside data is passed on, and
                                        // showCalibreListDialog then builds nothing.
                                        showCalibreListDialog(calibreListBean.data.list);
                                    }
                                } else {
                                    Toast.makeText(getContext(), calibreListBean.msg, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(getContext(), commonRespBean.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(int tag) {
            }

            @Override
            public void failure() {
            }
        });
    }

    /**
     * The dialog is built only when a list is present and none exists yet; later calls do nothing,
     * so the first list received stays for the life of this fragment.
     */
    private void showCalibreListDialog(List<String> list) {
        if (list != null && mDialog == null) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.single_select_pw, null);
            // Created through AppUtils as a bottom dialog holding the single-select layout.
            mDialog = AppUtils.createBottomDialog(getActivity(), view);
            ListView single_lv = (ListView) view.findViewById(R.id.single_lv);
            CalibreListAdapter adapter = new CalibreListAdapter(getActivity(), list);
            single_lv.setAdapter(adapter);
            single_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // The chosen diameter is the list element at the clicked position, which
                    // matches the screen as long as the adapter shows items in list order.
                    tvPipeDiameter.setText(list.get(position));
                    // Dismissed rather than discarded, so the next diameter tap reopens this same
                    // dialog.
                    mDialog.dismiss();
                }
            });
            // Shown at once, because this path starts only from a diameter tap.
            mDialog.show();
        }
    }
}
