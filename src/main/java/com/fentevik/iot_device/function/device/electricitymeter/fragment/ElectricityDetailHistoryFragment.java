/*
 * Shows a device's electricity history as one chart per data series, for a time range the user can
 * change. getData posts the device id and range to the electricity showdata endpoint, and
 * parseData checks the response code before passing good data to setDataToView, which copies the
 * x-axis dates and the series and calls parseChart. parseChart builds one container per series,
 * holding a WebView, a loading text and a magnifier icon, and sendChartData posts each series to
 * the report chart endpoint and loads the returned HTML into that series' WebView. The filter
 * dialog edits the shared mSelected flags and the time range, and its confirm button clears the
 * charts and reloads, after which mSelected decides which containers stay visible.
 * resetLayoutState switches between chart content, no-data and network-error views, using the
 * state value set just before each call.
 */
package com.fentevik.iot_device.function.device.electricitymeter.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.flowmeter.LandSpaceChartActivity3;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.fragment.BaseFragment;
import com.fentevik.iot_device.function.device.electricitymeter.bean.ElectricityDetailMsgPagerBean;
import com.fentevik.iot_device.function.device.electricitymeter.bean.resp.ElectricityShowDataRespBean;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.DensityUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomDatePicker;
import com.fentevik.iot_device.view.CustomGifView;
import com.fentevik.iot_device.view.FlowLayout;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * @desc 电量历史
 */
public class ElectricityDetailHistoryFragment extends BaseFragment {
    /**
     * Chart titles in response order, rebuilt by parseChart. The filter dialog shows them after an
     * "All" chip, so title i sits at chip i + 1 and matches flag mSelected[i + 1].
     */
    private List<String> titletList = new 	ArrayList <String>();
    private List<String> xValues;
    /**
     * yValues holds the series that are sent one at a time to the chart endpoint, and chartList
     * holds the same series for the landscape chart screen.
     */
    private List<ElectricityShowDataRespBean.DataBean.ChartModelBean> yValues, chartList = new ArrayList<>();

    @ViewInject(R.id.flow_history_content)
    private ScrollView contentView;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loading;
    @ViewInject(R.id.air_nodata_iv)
    ImageView iv_no_data;
    @ViewInject(R.id.list_nodata_rl)
    RelativeLayout list_nodata_rl;
    @ViewInject(R.id.tv_add)
    TextView tv_add;
    @ViewInject(R.id.tv_no_data)
    TextView tv_no_data;
    @ViewInject(R.id.flow_detail_table)
    private TableLayout table;
    @ViewInject(R.id.flow_detail_remark)
    private TextView flow_detail_remark;
    @ViewInject(R.id.flow_detail_time)
    private TextView flow_detail_time;
    @ViewInject(R.id.flow_detail_ll)
    private LinearLayout llContent;
    private Context context;
    /**
     * starTime and currentTime hold the range chosen in setData, and the retry button reuses them.
     * A range picked in the dialog is passed straight to getData and is not stored here.
     */
    private String starTime, currentTime, mId;
    private int chartNumber;
    /**
     * initStart and initEnd hold the range echoed back in the last response's baseInfo, and they
     * prefill the dialog's time fields.
     */
    private String unit, text, Ytitle, initStart, initEnd;
    private ElectricityShowDataRespBean bean;
    private CustomDatePicker customDatePicker;
    private int yNumber;
    private List<Integer> shaixuanId;
    /**
     * Chart filter flags, with index 0 for "All". The dialog chips write them directly, and
     * parseChart reads them to show or hide each chart container.
     */
    private boolean[] mSelected;
    private int selectPosition = 0;
    private String uid, token;
    private float height;
    private Dialog mBottomDialog;
    private boolean[] sx2;

    /**
     * Reads the ElectricityDetailMsgPagerBean stored under "bundleBean". Its id becomes the device
     * id sent with every history request, and a non-empty title becomes the fragment title. With
     * no bundle or no bean, mId stays null.
     */
    public static BaseFragment newInstance(Bundle bundle) {
        ElectricityDetailHistoryFragment fragment = new ElectricityDetailHistoryFragment();
        if (bundle != null) {
            ElectricityDetailMsgPagerBean bean = (ElectricityDetailMsgPagerBean) bundle.getSerializable("bundleBean");
            if (bean != null) {
                if (!TextUtils.isEmpty(bean.title)) {
                    fragment.setTitle(bean.title);
                }
                fragment.mId = bean.id;
            }
        }
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for building views, showing toasts and reading resources. onDetach clears it, and
        // parseChart returns early when it is null.
        this.context = context;
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_electricity_history, container, false);
        // Binds the @ViewInject fields and the @OnClick handler to the inflated layout, and every
        // later method relies on these fields.
        ViewUtils.inject(this, view);
        this.setUserVisibleHint(true);
        return view;
    }

    @Override
    protected void initData() {
        // Uses the loading layout injected in initViews and starts its animation before the first
        // request is sent.
        CustomGifView gifView = (CustomGifView) loading.findViewById(R.id.home_loading_gif);
        gifView.setMovieResource(R.drawable.loading_gif);
        setData();
    }

    @Override
    protected void setDefaultFragmentTitle(String title) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Sets the force-load flag before the base class sees the hint, on every call, including
        // the one made from initViews.
        setForceLoad(true);
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();    //友盟流量统计
        // Paired with onPageEnd in onPause under the same page name, so Umeng can record the time
        // spent on this page.
        MobclickAgent.onPageStart("ElectricityDetailHistoryFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟统计-用户在此Fragment内停留的时间
        MobclickAgent.onPageEnd("ElectricityDetailHistoryFragment");
    }

    /**
     * Reads the stored uid and token, fixes the initial range from AppUtils and starts the first
     * request. The charts are built later, when the response arrives.
     */
    private void setData() {
        uid = (String) PrefsUtils.getValue(context, "uid", "");
        token = (String) PrefsUtils.getValue(context, "token", "");
        currentTime = AppUtils.getCurrentDateTime();
        starTime = AppUtils.getThreeHoursAgo();
        // Stretches every table column. The table is emptied together with the charts before each
        // reload from the dialog.
        table.setStretchAllColumns(true);
        getData(starTime, currentTime);
        height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        height = dm.ydpi;

    }

    /**
     * 请求服务器拿电量历史数据
     */
    private void getData(String starTime, String endTime) {
        // Shows the loading view and hides the content until one of the callbacks below picks the
        // next layout state.
        loading.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", mId);
        params.put("starttime", starTime);
        params.put("endtime", endTime);
        // Posts id, starttime and endtime as parameters, and success passes the raw response body
        // to parseData.
        HttpHelper.postRequestWithTag(getContext(), "getElectricityShowData", ApiEndpoints.backupBaseUrl + "electricity/showdata?", params, 1, new HttpCallBackListener() {
            @Override
            public void success(int result, String json) {
                parseData(json);
            }

            @Override
            public void error(int code) {
                // An HTTP 404 clears the stored mobile value and opens the login screen. The lines
                // after it still run, so the no-data state is set as well.
                if (code == 404) {
                    PrefsUtils.putValue(context, "mobile", "");
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
                loading.setVisibility(View.GONE);
                state = 1;
                resetLayoutState();
            }

            @Override
            public void failure() {
                // A transport failure shows the network-error state, whose retry button calls
                // getData again with the initial range.
                loading.setVisibility(View.GONE);
                state = 2;
                resetLayoutState();
            }
        });
    }

    /**
     * 解析服务器返回的数据
     */
    protected void parseData(String json) {
        // The body is parsed twice: first as CommonRespBean to read code and msg, then, only when
        // the code is 0, as the full response type.
        CommonRespBean respBean = JSON.parseObject(json, CommonRespBean.class);
        if (respBean.code == 0) {
            bean = JSON.parseObject(json, ElectricityShowDataRespBean.class);
            if (bean != null) {
                if (bean.data != null) {
                    setDataToView();
                }
            }
        } else if (respBean.code == 404) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), respBean.msg, Toast.LENGTH_SHORT).show();
                PrefsUtils.putValue(context, "mobile", "");
                startActivity(new Intent(context, LoginActivity.class));
                getActivity().finish();
            }
        } else {
            Toast.makeText(context, respBean.msg, Toast.LENGTH_SHORT).show();
            loading.setVisibility(View.GONE);
            state = 1;
            resetLayoutState();
        }
    }

    private void setDataToView() {
        if (bean.code == 0) {
            // The range echoed by the server is saved so the filter dialog opens with it.
            initStart = bean.data.baseInfo.starttime;
            initEnd = bean.data.baseInfo.endtime;
            flow_detail_remark.setText(bean.data.baseInfo.remark);
            flow_detail_time.setText(bean.data.baseInfo.starttime + "--" + bean.data.baseInfo.endtime);

            // An empty series list leaves nothing to draw, so the no-data state is shown instead
            // of building charts.
            if (bean.data.chartModel.size() > 0) {
                xValues = new ArrayList<String>();
                yValues = new ArrayList<>();
                xValues.addAll(bean.data.in_date);
                yValues.addAll(bean.data.chartModel);
                text = bean.data.chartModel.get(0).text;
                // The unit is read from the first data point of the first series when that series
                // contains at least one point.
                if (bean.data.chartModel.get(0).data.size() > 0) {
                    unit = bean.data.chartModel.get(0).data.get(0).unit;
                }
                Ytitle = bean.data.chartModel.get(0).title;
                yNumber = bean.data.chartModel.get(0).data.size();
                // chartNumber must be set before parseChart runs, because parseChart and
                // setChartListener loop over it to find containers and magnifiers by id.
                chartNumber = bean.data.chartModel.size();
                if (sx2 == null) {
                    // Index 0 of both flag arrays stands for the "All" entry and index i + 1 for
                    // chart i, so three charts give a length of 4. They are allocated on the first
                    // non-empty response and kept across later reloads, so the user's chart choice
                    // survives a new time range; mSelected is allocated again when the chart count
                    // changes.
                    sx2 = new boolean[chartNumber + 1];
                    sx2[0] = true;
                }
                // A newly allocated array has only "All" set, so every chart is shown.
                if (mSelected == null || mSelected.length != chartNumber + 1) {
                    mSelected = new boolean[chartNumber + 1];
                    mSelected[0] = true;
                }
                parseChart(bean);
            } else {
                loading.setVisibility(View.GONE);
                state = 1;
                resetLayoutState();
            }
        }
    }

    /**
     * 筛选与重新加载的点击事件
     */
    @OnClick({R.id.flow_shaixuan, R.id.tv_add})
    public void onClick(View v) {
        // flow_shaixuan opens the filter dialog with the current titles. tv_add is visible only in
        // the network-error state and repeats the request with the range from setData.
        switch (v.getId()) {
            case R.id.flow_shaixuan:
                shaixuanId = new ArrayList<>();
                shaixuanId.clear();
                showSelDialog(titletList);
                break;
            case R.id.tv_add:
                getData(starTime, currentTime);
                break;
        }
    }

    /**
     * 解析json数据拿到图表数据
     */
    private void parseChart(ElectricityShowDataRespBean bean) {
        // Returns when the fragment is detached, since every view below needs both the context and
        // the activity.
        if (getActivity() == null || context == null) {
            return;
        }
        // Both lists are cleared first, so a reload replaces the titles and series instead of
        // appending to them.
        titletList.clear();
        chartList.clear();
        for (int i = 0; i < bean.data.chartModel.size(); i++) {
            titletList.add(bean.data.chartModel.get(i).title);
            chartList.add(bean.data.chartModel.get(i));
        }
        // Each series gets a container with id 3000 + i, holding a 700 px WebView with id 1000 +
        // i, a centred loading text and a magnifier icon with id 2000 + i. The fixed ids let the
        // visibility loop and setChartListener find these views again through the activity.
        for (int i = 0; i < bean.data.chartModel.size(); i++) {

            RelativeLayout relativeLayout = new RelativeLayout(context);//绘制图表父布局
            View viewtext = new TextView(context);//绘制提示view
            ((TextView) viewtext).setText(context.getResources().getString(R.string.loading));//设置提示view内容
            ((TextView) viewtext).setGravity(Gravity.CENTER);
            WebView view = new WebView(context);//绘制图表view
            RelativeLayout.LayoutParams lparams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    700);//绘制图表view
            view.setLayoutParams(lparams2);
            ImageView enlarge_view = new ImageView(context);//绘制放大镜view
            enlarge_view.setImageResource(R.mipmap.icon_amplification);//设置放大镜view
            view.setId(1000 + i);
            enlarge_view.setId(2000 + i);
            relativeLayout.setId(3000 + i);
            relativeLayout.addView(view); //在父布局中，添加图表
            relativeLayout.addView(viewtext);//在父布局中，添加提示view
            relativeLayout.addView(enlarge_view);//在父布局中，添加放大镜view
            // The magnifier sits over the WebView at the top right, 52 px from the right edge and
            // 28 px from the top.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            lp.rightMargin = 52;
            lp.topMargin = 28;
            enlarge_view.setLayoutParams(lp);

            LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 700);

            // Starts the chart request for series i before the container is added. The WebView is
            // filled when that request returns, and the loading text shows until then.
            setchart2(view, i, enlarge_view, (TextView) viewtext);
            llContent.addView(relativeLayout, relativeParams);

        }
        // Content is shown once all containers exist, even though the chart HTML may still be
        // loading.
        loading.setVisibility(View.GONE);
        state = 0;
        resetLayoutState();

        // Container i is visible when "All" is set or when its own flag mSelected[i + 1] is set.
        // Example: with three charts and flags {false, false, true, false}, only chart 1
        // (container 3001) stays visible, and with all flags false every chart is hidden.
        for (int i = 0; i < chartNumber; i++) {
            RelativeLayout rl = (RelativeLayout) getActivity().findViewById(3000 + i);
            if (mSelected[0]) {
                rl.setVisibility(View.VISIBLE);
            } else {
                if (mSelected[i + 1]) {
                    rl.setVisibility(View.VISIBLE);
                } else {
                    rl.setVisibility(View.GONE);
                }
            }
        }
        //图表放大
        setChartListener();
    }

    /**
     * Serialises the whole x axis and series i to JSON and requests the normal-size chart (isLarge
     * 0) for this WebView.
     */
    private void setchart2(final WebView view, final int i, View enlarge_view, final TextView viewtext) {
        View chart_horizontal = new View(context);
        TextView viewtext2 = new TextView(context);
        sendChartData(JSON.toJSONString(xValues), JSON.toJSONString(yValues.get(i)), 0, view, enlarge_view, viewtext);
    }

    /**
     * State 0 shows the charts. State 1 shows the no-data picture and text with no retry button.
     * State 2 shows the network-error picture and a retry button. Any other value changes nothing.
     */
    private void resetLayoutState() {
        switch (state) {
            case 0:
                list_nodata_rl.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                break;

            case 1:
                contentView.setVisibility(View.GONE);
                list_nodata_rl.setVisibility(View.VISIBLE);
                iv_no_data.setImageResource(R.mipmap.icon_no_order_data);
                String str = context.getResources().getString(R.string.no_data);
                tv_no_data.setText(str);
                tv_add.setVisibility(View.GONE);
                break;

            case 2:
                contentView.setVisibility(View.GONE);
                list_nodata_rl.setVisibility(View.VISIBLE);
                iv_no_data.setImageResource(R.mipmap.icon_no_net);
                tv_no_data.setText(context.getResources().getString(R.string.net_wrong));
                tv_add.setText(context.getResources().getString(R.string.load_aging));
                tv_add.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 打开时间选择底部对话框
     */
    private void showSelDialog(List<String> list) {
        // Works on a copy, so adding the "All" label leaves titletList unchanged.
        List<String> listAll = new ArrayList<>();
        listAll.clear();
        listAll.addAll(list);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_electricity_chart_select, null);
        ImageView dialog_fcs_close = (ImageView) view.findViewById(R.id.dialog_fcs_close);
        //打开开始时间选择器
        final TextView starttime = (TextView) view.findViewById(R.id.dialog_flow_starttime);
        //打开结束时间选择器
        final TextView endtime = (TextView) view.findViewById(R.id.dialog_flow_endtime);
        final Button dialog_flow_sure = (Button) view.findViewById(R.id.dialog_flow_sure);
        mBottomDialog = AppUtils.createBottomDialog(getContext(), view);
        final FlowLayout mFlowLayout = (FlowLayout) view.findViewById(R.id.flowLayout);
        // Before any successful response, both time fields start at the current date and time.
        if (TextUtils.isEmpty(initStart)) {
            starttime.setText(AppUtils.getCurrentDateTime());
            endtime.setText(AppUtils.getCurrentDateTime());
        } else {
            starttime.setText(initStart);
            endtime.setText(initEnd);
        }
        mFlowLayout.removeAllViews();
        String strAll = context.getResources().getString(R.string.all);
        if (list.size() > 0) {
            // The "All" chip goes first, so chip i matches mSelected[i] directly.
            listAll.add(0, strAll);
        }
        if (listAll == null || listAll.size() == 1) {
            return;
        }
        final int size = listAll.size();

        // 遇到第一个空标题即停止添加
        for (int i = 0; i < size && listAll.get(i) != null; i++) {
            final int index = i;
            View view2 = LayoutInflater.from(getContext()).inflate(R.layout.view_electricity_showdata, null);
            TextView textView = (TextView) view2.findViewById(R.id.tv_content);
            textView.setText(listAll.get(i));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.rightMargin = DensityUtils.dp2px(getContext(), 5.0F);
            mFlowLayout.addView(view2, layoutParams);
            // Chips that are already chosen are drawn filled, so the dialog opens showing the
            // current choice.
            if (mSelected[i]) {
                mFlowLayout.getChildAt(i).setBackgroundResource(R.drawable.bg_login_button);
                ((TextView) (mFlowLayout.getChildAt(i).findViewById(R.id.tv_content))).setTextColor(getResources().getColor(R.color.white));
            }

            view2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a chart chip while "All" is on clears "All" and selects that chart,
                    // without toggling it. Example with three charts: starting from {true, false,
                    // false, false}, tapping chip 2 gives {false, false, true, false}, and a
                    // second tap on chip 2 turns it off, leaving every flag false.
                    if (index != 0 && mSelected[0]) {
                        mSelected[0] = false;
                        mFlowLayout.getChildAt(0).setBackgroundResource(R.drawable.bg_blue_stroke);
                        ((TextView) (mFlowLayout.getChildAt(0).findViewById(R.id.tv_content))).setTextColor(getResources().getColor(R.color.login_button_color));

                        //点击状态choose[index]取反，从un/choose状态刷新view和text
                        mSelected[index] = true;
                        mFlowLayout.getChildAt(index).setBackgroundResource(R.drawable.bg_login_button);
                        ((TextView) (mFlowLayout.getChildAt(index).findViewById(R.id.tv_content))).setTextColor(getResources().getColor(R.color.white));
                    } else if (index == 0) {
                        mSelected[0] = true;
                        mFlowLayout.getChildAt(0).setBackgroundResource(R.drawable.bg_login_button);
                        ((TextView) (mFlowLayout.getChildAt(0).findViewById(R.id.tv_content))).setTextColor(getResources().getColor(R.color.white));
                        for (int i = 1; i < size; i++) {
                            mSelected[i] = false;
                            mFlowLayout.getChildAt(i).setBackgroundResource(R.drawable.bg_blue_stroke);
                            ((TextView) (mFlowLayout.getChildAt(i).findViewById(R.id.tv_content))).setTextColor(getResources().getColor(R.color.login_button_color));
                        }
                    } else {
                        //点击状态choose[index]取反，从un/choose状态刷新view和text
                        if (mSelected[index]) {
                            mSelected[index] = false;
                            mFlowLayout.getChildAt(index).setBackgroundResource(R.drawable.bg_blue_stroke);
                            ((TextView) (mFlowLayout.getChildAt(index).findViewById(R.id.tv_content))).setTextColor(getResources().getColor(R.color.login_button_color));
                        } else {
                            //点击状态choose[index]取反，从un/choose状态刷新view和text
                            mSelected[index] = true;
                            mFlowLayout.getChildAt(index).setBackgroundResource(R.drawable.bg_login_button);
                            ((TextView) (mFlowLayout.getChildAt(index).findViewById(R.id.tv_content))).setTextColor(getResources().getColor(R.color.white));
                        }
                    }
                }
            });
        }
        // Confirm checks that the end time is not earlier than the start time. If it passes, it
        // empties the chart list and the table before reloading, because parseChart appends new
        // containers that reuse the same ids.
        dialog_flow_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!AppUtils.isEndTimeNotEarlier(starttime, endtime)){
                    Toast.makeText(getContext(),R.string.time_wrong,Toast.LENGTH_SHORT).show();
                }else{
                    llContent.removeAllViews();
                    table.removeAllViews();
                    getData(starttime.getText().toString().trim(),
                            endtime.getText().toString().trim());
                    mBottomDialog.dismiss();
                }
            }
        });
        mBottomDialog.show();

        // Each time field opens the picker, which writes the chosen value back into the field that
        // was tapped.
        starttime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePick(starttime);
            }
        });
        endtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimePick(endtime);
            }
        });

        // The chip flags are written to mSelected as they are tapped, so closing the dialog
        // without confirming keeps them, and they apply at the next load.
        dialog_fcs_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomDialog.dismiss();
            }
        });
    }

    /**
     * 自定义时间选择器----结束时间不能小于开始时间
     */
    private void showTimePick(final TextView tv) {
        // 日期格式为yyyy-MM-dd HH:mm
        String dateFormat = "yyyy-MM-dd HH:mm";
        // The latest selectable time is now, formatted in the picker's yyyy-MM-dd HH:mm pattern,
        // and the earliest is fixed at the start of 2016.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.CHINA);
        String stime = sdf.format(new Date());
        customDatePicker = new CustomDatePicker(context, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) { // 回调接口，获得选中的时间
                tv.setText(time);
            }
        }, "2016-01-01 00:00", stime); // 初始化日期格式请用：yyyy-MM-dd HH:mm，否则不能正常运行
        // The picker opens at the time currently shown in the field.
        customDatePicker.show(tv.getText().toString());
        customDatePicker.showSpecificTime(true); // 显示时和分
        customDatePicker.setIsLoop(true);
    }

    /**
     * Finds each magnifier by id 2000 + i and, on a tap, opens LandSpaceChartActivity3 with the
     * chart index, the x axis and the full series list, so that screen can draw chart j larger.
     */
    private void setChartListener() {
        for (int i = 0; i < chartNumber; i++) {
            final int j = i;
            getActivity().findViewById(2000 + i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent2 = new Intent(context, LandSpaceChartActivity3.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("which_chart", j);
                    // The cast holds because setDataToView stores an ArrayList in xValues.
                    bundle.putStringArrayList("x_axis", (ArrayList<String>) xValues);
                    bundle.putSerializable("chart", (Serializable) chartList);
                    intent2.putExtras(bundle);
                    startActivity(intent2);
                }
            });
        }
    }

    /**
     * 请求服务器拿图表数据
     */
    protected void sendChartData(String in_date, String chartModel, int isLarge, final WebView web,
                                 final View view, final TextView tips) {
        // Sends the x axis and one series as JSON strings, together with the isLarge flag, and the
        // server replies with an HTML page for that chart.
        Map<String, String> params = new HashMap<String, String>();
        params.put("in_date", in_date);
        params.put("chartModel", chartModel);
        params.put("isLarge", String.valueOf(isLarge));
        HttpHelper.postRequestSimple(context, ApiEndpoints.backupBaseUrl + ApiEndpoints.reportEchartData, params, 1, new HttpCallBackListener2() {
            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public void success(int result, String json) {
                web.getSettings().setJavaScriptEnabled(true);
                web.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                web.setHorizontalScrollBarEnabled(false);
                //使图片缩放到适合WebView的大小,似乎不是必须加的
                web.getSettings().setUseWideViewPort(true);

                // From API 11 on the WebView renders in software, and the other branch applies
                // only below API 11.
                if (Build.VERSION.SDK_INT >= 11) {
                    web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                } else {
                    web.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }
                // The loading text is shown while a page loads and hidden when it finishes.
                web.setWebViewClient(new WebViewClient() {//这个控制页面加载完后的提示信息
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        tips.setVisibility(View.GONE);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        tips.setVisibility(View.VISIBLE);
                    }
                });
                // Loads the response body as HTML with no base URL.
                web.loadDataWithBaseURL(null, json, "text/html", "utf-8", null);
            }

            @Override
            public void error(HttpException error) {
                // A failed chart request only shows a toast, and that chart's loading text stays
                // visible.
                Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that parseChart's guard stops building views after the fragment leaves its
        // activity.
        context = null;
    }
}
