/*
 * Shows the latest readings of one electricity meter as a list under their record time, inside a
 * pull-to-refresh layout that shares the screen with a panel for empty results and network errors.
 * newInstance stores the meter id. initData either redraws a response it already holds or starts
 * the loading animation and calls getData. The request callback hands the JSON to parseData, which
 * calls setDataToView. Every display path ends by setting the inherited state field and calling
 * resetLayoutState, which picks the panel to show. Tapping a row that has a chart opens a
 * landscape chart screen, and the retry label and pull-down both call getData again.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LandSpaceChartActivity4;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.adapter.flow.FlowLastDataAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.flowmeter.FlowLastDataBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.fragment.BaseFragment;
import com.fentevik.iot_device.function.device.electricitymeter.bean.ElectricityDetailMsgPagerBean;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomGifView;
import com.fentevik.iot_device.view.MyListView;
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
import java.util.List;

/**
 * 用电详情-数据展示
 */
public class ElectricityDetailLastFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Meter id taken from the pager bean. It is posted as "id" and, parsed as an integer, handed
     * to the chart screen. It stays null when newInstance received no bean.
     */
    private String mId;
    /**
     * Last successful response. It outlives view rebuilds, so initData can redraw it without
     * sending a new request.
     */
    private FlowLastDataBean lastDataBean;
    @ViewInject(R.id.list_nodata_rl)
    RelativeLayout list_nodata_rl;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loading;
    @ViewInject(R.id.tv_add)
    TextView tv_add;

    @ViewInject(R.id.refreshLayout)
    private RefreshLayout mRefreshLayout;

    @ViewInject(R.id.flow_last_data_lv1)
    private MyListView mListView;

    @ViewInject(R.id.flow_last_data_content)
    private LinearLayout mContentView;

    @ViewInject(R.id.flow_last_data_recordtime)
    private TextView time;//数据刷新时间

    /**
     * Rows currently shown. The item-click listener captures the same list, so a tapped position
     * indexes the row it displays.
     */
    private List<FlowLastDataBean.FlowLastData.LastFlowChart> mList;

    @ViewInject(R.id.air_nodata_iv)
    ImageView iv_no_data;

    @ViewInject(R.id.tv_no_data)
    TextView tv_no_data;

    /**
     * Host context, set in onAttach and nulled in onDetach. Request callbacks check it so they do
     * not touch views after the fragment is detached.
     */
    private Context context;

    /**
     * Reads the Serializable "bundleBean". A null bundle or null bean leaves the title unset and
     * mId null. The title is applied only when it is non-empty.
     */
    public static BaseFragment newInstance(Bundle bundle) {
        ElectricityDetailLastFragment fragment = new ElectricityDetailLastFragment();
        if (bundle != null) {
            ElectricityDetailMsgPagerBean bean = (ElectricityDetailMsgPagerBean) bundle.getSerializable("bundleBean");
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
        View v = inflater.inflate(R.layout.fragment_electricity_last_data, container, false);
        // Injection must run before any @ViewInject field is used; otherwise those fields stay
        // null.
        ViewUtils.inject(this, v);

        // Marks the page visible as soon as its view exists, which also sets the force-load flag
        // through the override below.
        setUserVisibleHint(true);

        return v;
    }

    @Override
    protected void initData() {
        mListView.setFocusable(false);
        setScroll();

        // Requests only when no cached row exists. A cached response with at least one row, for
        // example after the view is recreated, is redrawn directly and the loading panel is
        // hidden.
        if (lastDataBean == null || lastDataBean.data == null || lastDataBean.data.dataList == null || lastDataBean.data.dataList.size() == 0) {
            CustomGifView customGifView = (CustomGifView) loading.findViewById(R.id.home_loading_gif);
            customGifView.setMovieResource(R.drawable.loading_gif);
            getData();
        } else {
            loading.setVisibility(View.GONE);
            setDataToView();
        }
    }

    @Override
    protected void setDefaultFragmentTitle(String title) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The flag is set before super runs, so it is already set whenever the superclass handles
        // the hint, for either visibility value.
        setForceLoad(true);

        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {//与onPause对应
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so the analytics library
        // records a start and an end for each visit.
        MobclickAgent.onPageStart("ElectricityDetailLastFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ElectricityDetailLastFragment");
    }

    /**
     * 获取数据
     */
    private void getData() {
        HashMap map = new HashMap<>();
        map.put("id", mId);

        // Posts the meter id to electricity/lastdata. While attached, every outcome updates the
        // layout through state: success goes through parseData, error shows no data (state 1),
        // and failure shows a network error with a retry label (state 2).
        HttpHelper.postRequestWithTag(context, "getElectricityLastData", ApiEndpoints.baseUrl + "electricity/lastdata?", map, 0, new HttpCallBackListener() {
            @Override
            public void success(int key, String json) {
                if (context == null) return;
                parseData(json);
            }

            @Override
            public void error(int code) {
                if (context == null) return;
                loading.setVisibility(View.GONE);
                if (code == 404) {
                    // A 404 clears the stored "mobile" value and opens the login screen, finishing
                    // the host activity if it is still attached. State 1 is still applied
                    // afterwards.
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
                if (context == null) return;
                loading.setVisibility(View.GONE);
                state = 2;
                resetLayoutState();
            }
        });
    }

    /**
     * 解析数据
     *
     * @param json
     */
    private void parseData(String json) {
        // The loading panel is hidden first, so it goes away for every response code, including
        // the branches that only show a toast.
        loading.setVisibility(View.GONE);

        // The JSON is parsed twice: once as the common envelope to read code and msg, and again as
        // the full bean only when code is 0.
        CommonRespBean respBean = JSON.parseObject(json, CommonRespBean.class);
        if (respBean.code == 0) {
            lastDataBean = JSON.parseObject(json, FlowLastDataBean.class);
            setDataToView();
        } else if (respBean.code == 10) {
//            空数据
            mContentView.setVisibility(View.GONE);
            state = 1;
            resetLayoutState();
        } else if (respBean.code == 404) {
            // A 404 inside the body shows the server message and goes to login, but unlike error()
            // it leaves the layout state unchanged.
            Toast.makeText(context, respBean.msg, Toast.LENGTH_SHORT).show();
            PrefsUtils.putValue(context, "mobile", "");
            if (getActivity() != null) {
                Intent intent = new Intent(context, LoginActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        } else {
            // Any other code only toasts the server message, and the panels keep whatever they
            // showed before.
            Toast.makeText(context, respBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    private void setDataToView() {
        // Relies on data and dataList being present. An empty list takes the empty panel (state 1)
        // instead of the content.
        if (lastDataBean.data.dataList.size() > 0) {
            time.setText(lastDataBean.data.time);
            state = 0;
            resetLayoutState();

            mContentView.setVisibility(View.VISIBLE);
            // A new list and adapter are built on each draw, so a refresh replaces the rows
            // instead of appending to them.
            mList = new ArrayList<>();
            mList.addAll(lastDataBean.data.dataList);
            FlowLastDataAdapter airDataAdapter = new FlowLastDataAdapter(context, mList);
            mListView.setAdapter(airDataAdapter);
            // The click listener is rebound to the freshly built list every time data is drawn.
            go2Chart(mList);
        } else {
            mContentView.setVisibility(View.GONE);
            state = 1;
            resetLayoutState();
        }
    }

    /**
     * Maps state 0 to content, 1 to the empty panel and 2 to the network-error panel with a retry
     * label; any other value changes nothing. Cases 1 and 2 read string resources through context,
     * so they need the fragment attached.
     */
    private void resetLayoutState() {
        switch (state) {
            case 1:
                mContentView.setVisibility(View.GONE);
                list_nodata_rl.setVisibility(View.VISIBLE);

                iv_no_data.setImageResource(R.mipmap.icon_no_order_data);
                String no_data = context.getResources().getString(R.string.no_data);
                tv_no_data.setText(no_data);
                // The retry label is offered only for network failures; an empty result has
                // nothing to retry.
                tv_add.setVisibility(View.GONE);
                break;
            case 0:
                list_nodata_rl.setVisibility(View.GONE);
                mContentView.setVisibility(View.VISIBLE);
                break;
            case 2:
                mContentView.setVisibility(View.GONE);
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

    /**
     * 跳转到chart，传值
     *
     * @param list
     */
    private void go2Chart(final List<FlowLastDataBean.FlowLastData.LastFlowChart> list) {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Only rows whose hasChart is 1 react to a tap; other rows ignore it.
                if (list.get(position).hasChart == 1) {
                    String eTime = lastDataBean.data.lastTime;
                    // The chart window ends at the response's lastTime, and its start is derived
                    // from that value by AppUtils.getHourBefore. Both are passed on as strings.
                    String sTime = AppUtils.getHourBefore(eTime);

                    Intent intent = new Intent(context, LandSpaceChartActivity4.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("air_which_chart", list.get(position).chartText);
                    bundle.putInt("chart_type", 3);
                    bundle.putInt("ele_id", Integer.valueOf(mId));
                    bundle.putString("air_stime", sTime);
                    bundle.putString("air_etime", eTime);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 设置上拉下拉
     */
    private void setScroll() {
        //设置 Header
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(context));
        //设置 Footer
        mRefreshLayout.setRefreshFooter(new FalsifyFooter(context));
        //禁掉上拉的功能
        mRefreshLayout.setEnableLoadmore(false);
        //刷新
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                getData();
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner closes after a fixed 1300 ms whether or not the request has
                        // returned. The views update whenever the callback arrives.
                        mRefreshLayout.finishRefresh();
                    }
                }, 1300);
            }
        });
        //加载更多
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Re-fetches the same latest data and closes the footer after the same 1300 ms
                // delay.
                getData();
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
        // Nulled so that callbacks arriving after detachment return early.
        this.context = null;
    }

    /**
     * xUtils binds this handler to tv_add, which is visible as a retry label only in the
     * network-error state.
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
