/*
 * Shows a paged list of electricity usage reports for one device, grouped by week, month or year.
 * Tab clicks and the retry button reset the page through connectNet, while pull-to-refresh and
 * load-more adjust currentPage themselves; all of them call getData. getData posts the request,
 * and parseData turns a successful reply into list rows through setDataToView. The shared state
 * field then picks one panel in resetLayoutState: the list, the no-data panel or the no-network
 * panel. A request sequence number makes the success callback drop replies that a newer request
 * has already replaced.
 */
package com.fentevik.iot_device.function.device.electricitymeter.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.flowmeter.ReportH5Activity;
import com.fentevik.iot_device.adapter.flow.StatisticsReportListAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.flowmeter.FlowReportListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.fragment.BaseFragment;
import com.fentevik.iot_device.function.device.electricitymeter.bean.ElectricityDetailMsgPagerBean;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomGifView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.FalsifyFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Needs the layout ids injected by ViewUtils in initViews before initData runs, because every view
 * field is used there.
 */
public class ElectricityReportFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.statics_report_week)
    private TextView statics_report_week;
    @ViewInject(R.id.statics_report_mon)
    private TextView statics_report_mon;
    @ViewInject(R.id.statics_report_year)
    private TextView statics_report_year;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loading;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout no_net;
    @ViewInject(R.id.no_data_rl)
    private RelativeLayout no_data;

    @ViewInject(R.id.statics_report_refresh)
    private RefreshLayout mRefreshLayout;
    @ViewInject(R.id.statics_report_lv)
    private ListView mListView;

    /**
     * isDown marks the last request as a pull-to-refresh, which replaces the list; isUp marks it
     * as a load-more, which appends to it.
     */
    private boolean isDown;
    private boolean isUp;

    private Context context;
    /**
     * The page number is 1-based. connectNet and refresh reset it to 1, and load-more increments
     * it.
     */
    private int currentPage = 1;
    /**
     * Increased once per request. A success reply is applied only if its captured seq still equals
     * this value. For example, a refresh sends seq 3 and a tab click then sends seq 4, so the late
     * reply for seq 3 is ignored.
     */
    private int requestSeq;
    /**
     * Last parsed reply. initData reuses it when the view is rebuilt, so no new request is needed.
     */
    private FlowReportListBean reportListBean;
    private StatisticsReportListAdapter adapter;
    /**
     * Backing rows shared with the adapter. The item-click handler indexes into it by list
     * position.
     */
    private ArrayList<FlowReportListBean.DataBean.ListBean> mList = new ArrayList<>();

    private String mId;
    private String sn;
    private int type;
    private int from;

    /**
     * Reads the serializable "bundleBean". If the bundle or bean is null, mId, sn and from stay
     * unset, and the title is applied only when it is non-empty.
     */
    public static BaseFragment newInstance(Bundle bundle) {
        ElectricityReportFragment fragment = new ElectricityReportFragment();
        //修改标题
        if (bundle != null) {
            ElectricityDetailMsgPagerBean bean = (ElectricityDetailMsgPagerBean) bundle.getSerializable("bundleBean");
            if (bean != null) {
                if (!TextUtils.isEmpty(bean.title)) {
                    fragment.setTitle(bean.title);
                }
                fragment.mId = bean.id;
                fragment.sn = bean.sn;
                fragment.from = bean.from;
            }
        }
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so that callbacks can detect detachment: onDetach sets it back to null, and
        // parseData checks it.
        this.context = context;
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_report_statics, container, false);
        ViewUtils.inject(this, root);
        // Marks the fragment as visible as soon as its view is inflated, which also runs the
        // overridden setUserVisibleHint below.
        setUserVisibleHint(true);
        return root;
    }

    @Override
    protected void initData() {
        mListView.setFocusable(false);
        clearType();
        statics_report_week.setSelected(true);
        type = 0;
        setScroll();
        // If cached rows exist, the list is rebuilt from them with a fresh adapter. mList is
        // cleared first so the rows are not added twice.
        if (reportListBean != null && reportListBean.data != null && reportListBean.data.list != null && reportListBean.data.list.size() != 0) {
            mList.clear();
            adapter = null;
            setDataToView();
        } else {
            // With no usable cache, the loading animation is started and the first page is
            // fetched.
            CustomGifView gifView = (CustomGifView) loading.findViewById(R.id.home_loading_gif);
            gifView.setMovieResource(R.drawable.loading_gif);
            getData();
        }
    }

    @Override
    protected void setDefaultFragmentTitle(String title) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Calls setForceLoad(true) on every visibility change, before the base class handles the
        // hint.
        setForceLoad(true);
        super.setUserVisibleHint(isVisibleToUser);
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ElectricityReportFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ElectricityReportFragment");

    }

    private void getData() {
        // Sends the device id, report type (0 week, 1 month, 2 year) and page number. A null mId
        // is sent as the string "null".
        HashMap<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(this.mId));
        map.put("type", String.valueOf(type));
        map.put("currentPage", String.valueOf(currentPage));
        final int seq = ++requestSeq;

        HttpHelper.postRequestWithTag(context, "getElectricityReportData", ApiEndpoints.backupBaseUrl + "electricity/reportList?", map, 0, new HttpCallBackListener() {
            @Override
            public void success(int code, String result) {
                if (seq != requestSeq) {
                    return;
                }

                parseData(result);
            }

            @Override
            public void error(int code) {
                // HTTP 404 clears the stored "mobile" value and sends the user to the login
                // screen. It then still falls through to show the no-data panel.
                if (code == 404) {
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
                // A transport failure, as opposed to an HTTP error code, shows the no-network
                // panel.
                state = 2;
                resetLayoutState();
            }
        });
    }

    private void parseData(String result) {
        // Replies that arrive after onDetach are dropped, since context is null by then.
        if (context == null) {
            return;
        }

        // The body is parsed twice: first as the common envelope to read code and msg, then, only
        // when code is 0, as the full report list.
        CommonRespBean commonRespBean = JSON.parseObject(result, CommonRespBean.class);
        if (commonRespBean.code == 0) {
            reportListBean = JSON.parseObject(result, FlowReportListBean.class);
            setDataToView();
        } else if (commonRespBean.code == 10) {
            mListView.setVisibility(View.GONE);
            state = 1;
            resetLayoutState();
        } else if (commonRespBean.code == 404) {
            Toast.makeText(context, commonRespBean.msg, Toast.LENGTH_SHORT).show();
            PrefsUtils.putValue(context, "mobile", "");
            if (getActivity() != null) {
                Intent intent = new Intent(context, LoginActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        } else {
            Toast.makeText(context, commonRespBean.msg, Toast.LENGTH_SHORT).show();
        }

    }

    private void setDataToView() {
        // Load-more is offered only when the server reports more than 10 rows in total. For
        // example, a count of 25 enables it and a count of 8 disables it.
        if (reportListBean.data.count > 10) {
            mRefreshLayout.setEnableLoadmore(true);
        } else {
            mRefreshLayout.setEnableLoadmore(false);

        }
        // On refresh the old rows are cleared, so the new page replaces them. On load-more, page
        // rows are appended.
        if (isDown) {
            mList.clear();
        }
        if (reportListBean.data.list.size() > 0) {
            state = 0;
            resetLayoutState();
            mListView.setVisibility(View.VISIBLE);
            mList.addAll(reportListBean.data.list);
            // The adapter is null after a tab switch or initData, so a new one is attached then.
            // Otherwise the existing one is updated with the same list.
            if (adapter == null) {
                adapter = new StatisticsReportListAdapter(context, mList);
                mListView.setAdapter(adapter);
            } else {
                adapter.update(mList);
            }
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getContext(), ReportH5Activity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("start_time", mList.get(position).startDate);
                    intent.putExtra("end_time", mList.get(position).endDate);
                    // mId must parse as an integer here, or opening a report throws. Device type 2
                    // is passed to the report page unchanged.
                    intent.putExtra("p_id", Integer.valueOf(mId));
                    intent.putExtra("device_type", 2);
                    startActivity(intent);
                }
            });
        } else {

            // An empty page during load-more past page 1 means the end was reached: a toast is
            // shown and load-more is switched off. An empty first page shows the no-data panel
            // instead.
            if (isUp && currentPage > 1) {
                Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                mRefreshLayout.finishLoadmore();
                mRefreshLayout.setEnableLoadmore(false);
            } else {
                mListView.setVisibility(View.GONE);
                state = 1;
                resetLayoutState();
            }
        }
    }

    // 0展示列表，1，显示暂无数据，2无网络
    private void resetLayoutState() {
        // Every outcome hides the loading overlay first. State values other than 0, 1 and 2 leave
        // the remaining panels unchanged.
        loading.setVisibility(View.GONE);
        switch (state) {
            case 0:
                no_net.setVisibility(View.GONE);
                no_data.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                break;
            case 1:
                mListView.setVisibility(View.GONE);
                no_data.setVisibility(View.VISIBLE);
                break;
            case 2:
                mListView.setVisibility(View.GONE);
                no_net.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void setScroll() {
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(context));
        mRefreshLayout.setRefreshFooter(new FalsifyFooter(context));
        // Lets the footer trigger load-more automatically when the list is scrolled to the end.
        mRefreshLayout.setEnableAutoLoadmore(true);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                isDown = true;
                isUp = false;
                currentPage = 1;
                getData();
                // The refresh indicator is closed after a fixed 1300 ms, whether or not the reply
                // has arrived.
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.finishRefresh();
                    }
                }, 1300);
            }
        });

        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                isDown = false;
                isUp = true;
                currentPage++;
                getData();
                // Same fixed 1300 ms close for the load-more footer, independent of the request
                // outcome.
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.finishLoadmore();
                    }
                }, 1300);
            }
        });

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that late network replies see a null context and stop in parseData.
        context = null;
    }

    @OnClick({R.id.statics_report_week, R.id.statics_report_mon, R.id.statics_report_year, R.id.net_try})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.statics_report_week:
                // Dropping the adapter makes setDataToView attach a new one for the newly chosen
                // report type.
                adapter = null;
                clearType();
                statics_report_week.setSelected(true);
                type = 0;
                connectNet();
                break;
            case R.id.statics_report_mon:
                adapter = null;
                clearType();
                statics_report_mon.setSelected(true);
                type = 1;
                connectNet();
                break;
            case R.id.statics_report_year:
                adapter = null;
                clearType();
                statics_report_year.setSelected(true);
                type = 2;
                connectNet();
                break;
            // Retry keeps the current type and adapter and only reruns the network check and
            // fetch.
            case R.id.net_try:
                connectNet();
                break;
        }
    }

    private void connectNet() {
        // When online, it restarts from page 1 with an empty list and shows the loading overlay
        // until resetLayoutState hides it. When offline, it shows only the no-network panel and
        // sends no request.
        if (NetworkUtils.isNetworkAvailable(context)) {
            currentPage = 1;
            mList.clear();
            no_net.setVisibility(View.GONE);
            no_data.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);
            getData();
        } else {
            loading.setVisibility(View.GONE);
            no_data.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            no_net.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears every tab's selected state so that exactly one tab can be highlighted afterwards.
     */
    private void clearType() {
        statics_report_week.setSelected(false);
        statics_report_mon.setSelected(false);
        statics_report_year.setSelected(false);
    }

}
