/*
 * Shows the alarm list for one detection point, whose id comes from the hosting activity's intent,
 * in a paged pull-to-refresh list. onCreateView injects the views, sets up the refresh layout and
 * then checks the network, which starts the first request when online. The refresh and load-more
 * listeners set the isRefreshing and isLoadingMore flags and currentPage before calling
 * loadAlarmList. The response callback reads those flags to decide whether to clear or append to
 * alarmList, the list the adapter was built on. onDetach and onDestroyView reset the shared state
 * that late callbacks or a recreated view would otherwise reuse.
 */
package com.fentevik.iot_device.fragment.air.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.adapter.AlarmListItemAdapter;
import com.fentevik.iot_device.bean.AlarmListBean;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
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
 * 空气检测点详情界面 Fragment [自定义报警]
 */
public class AirDetailCustomFragment extends Fragment
{
    /**
     * Holds the host activity from onAttach until onDetach. Both request callbacks return early
     * when it is null, so a response that arrives after detach shows nothing.
     */
    private Context context;

    @ViewInject(R.id.air_page3_lv)
    private ListView listView;

    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;

    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;

    @ViewInject(R.id.air_page3_nodata_rl)
    private RelativeLayout noDataLayout;

    /**
     * Stays -1 if the intent has no "air_id" extra, and is then still sent as p_id.
     */
    private int airId;

    /**
     * Only the two listeners set these flags. On the first load from updateNetworkState both are
     * false, so the result is appended to the list, which is empty at that point.
     */
    private boolean isRefreshing;
    private boolean isLoadingMore;

    private AlarmListItemAdapter adapter;

    /**
     * The adapter is built on this same list object, so later clear and addAll calls are shown
     * through notifyDataSetChanged instead of a new adapter.
     */
    private List<AlarmListBean.AlarmListData.AlarmList> alarmList = new ArrayList<>();

    //当前页码
    private int currentPage = 1;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.page_air_detail3, container, false);
        // Fills the @ViewInject fields and binds the @OnClick handler. It must run before
        // initRefreshLayout and updateNetworkState, because both use the injected views.
        ViewUtils.inject(this, view);

        initRefreshLayout();
        updateNetworkState();
        return view;
    }

    /**
     * 网络状态更新
     */
    private void updateNetworkState()
    {
        // When offline, no request is made and the no-network layout is shown. The net_try button
        // calls this method again to retry.
        if (NetworkUtils.isNetworkAvailable(context))
        {
            noNetLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            loadAlarmList();
        }
        else
        {
            listView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.net_try})
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.net_try:
                updateNetworkState();
                break;
            default:
                break;
        }
    }

    /**
     * 功能说明:友盟统计页面控制start
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // The start and end calls are paired in onResume and onPause under the same page name.
        MobclickAgent.onPageStart("AirDetailCustomFragment");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("AirDetailCustomFragment");
    }
    /**
     * 功能说明:友盟统计页面控制end
     */

    private void initRefreshLayout()
    {
        airId = getActivity().getIntent().getIntExtra("air_id", -1);

        //设置 Header
        refreshLayout.setRefreshHeader(new ClassicsHeader(context));
        //设置 Footer
        refreshLayout.setRefreshFooter(new FalsifyFooter(context));
        //设置是否开启自动加载
        refreshLayout.setEnableAutoLoadmore(true);

        refreshLayout.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh(RefreshLayout refreshlayout)
            {
                isRefreshing = true;
                isLoadingMore = false;

                if (noDataLayout.getVisibility() == View.VISIBLE)
                {
                    noDataLayout.setVisibility(View.GONE);
                }
                if (noNetLayout.getVisibility() == View.VISIBLE)
                {
                    noNetLayout.setVisibility(View.GONE);
                }

                // Going back to page 1 with isRefreshing set makes the callback clear the old rows
                // before adding the fresh first page.
                currentPage = 1;
                loadAlarmList();

                // The spinner stops after a fixed 1300 ms, whether or not the request has answered
                // by then.
                listView.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        refreshLayout.finishRefresh();
                    }
                }, 1300);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener()
        {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout)
            {
                isRefreshing = false;
                isLoadingMore = true;

                // The page is advanced before the request is sent. If the request fails, the error
                // callback steps it back, so page 2 becomes 3 and then returns to 2.
                currentPage++;
                loadAlarmList();

                listView.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        refreshLayout.finishLoadmore();
                    }
                }, 1300);
            }
        });
    }

    /**
     * 报警列表
     */
    private void loadAlarmList()
    {
        HashMap<String, String> params = new HashMap<>();

        params.put("currentPage", String.valueOf(currentPage));
        params.put("p_id", String.valueOf(airId));
        params.put("from", String.valueOf(2));
        //是否是综合检测
        params.put("is_detect", String.valueOf(1));

        // The parameters are posted to the alarm-list path under the backup base URL.
        String requestParam = ApiEndpoints.backupBaseUrl + "alarm/alarmlist?";

        HttpHelper.postRequestWithCallback2(context, requestParam, params, 3, new HttpCallBackListener2()
        {
            @Override
            public void success(int caller, String result)
            {
                if (context == null)
                {
                    return;
                }

                // The body is first parsed only for code and msg. The full AlarmListBean is parsed
                // only when code is 0.
                CommonRespBean commonRespBean = JSON.parseObject(result, CommonRespBean.class);

                if (commonRespBean.code == 0)
                {
                    AlarmListBean alarmListBean = JSON.parseObject(result, AlarmListBean.class);

                    // Load-more stays on only while the reported total is above 10. For example, a
                    // total of 8 turns the footer off, and a total of 25 keeps it on.
                    if (alarmListBean.data.total > 10)
                    {
                        refreshLayout.setEnableLoadmore(true);
                    }
                    else
                    {
                        refreshLayout.setEnableLoadmore(false);
                    }

                    // Only a refresh replaces the rows. A load-more adds the new page after the
                    // existing ones.
                    if (isRefreshing)
                    {
                        alarmList.clear();
                    }

                    if (alarmListBean.data.list.size() > 0)
                    {
                        listView.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);

                        alarmList.addAll(alarmListBean.data.list);

                        // The adapter is created on the first non-empty page. onDestroyView resets
                        // it to null, so a recreated ListView gets a new adapter.
                        if (adapter == null)
                        {
                            adapter = new AlarmListItemAdapter(context, alarmList);
                            listView.setAdapter(adapter);
                        }
                        else
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else
                    {

                        // An empty page during load-more past page 1 means the end was reached, so
                        // load-more is closed and turned off. An empty first load or refresh shows
                        // the no-data layout instead.
                        if (isLoadingMore && currentPage > 1)
                        {
                            Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                            //没有更多数据
                            refreshLayout.finishLoadmore();
                            //禁用加载更多
                            refreshLayout.setEnableLoadmore(false);
                        }
                        else
                        {
                            listView.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                else if (commonRespBean.code == 404)
                {
                    // Code 404 is handled as a lost login. The cached "mobile" value is emptied,
                    // LoginActivity is started and the host activity is finished, all of which
                    // need a live activity.
                    if (getActivity() == null)
                    {
                        return;
                    }

                    Toast.makeText(context, commonRespBean.msg,
                            Toast.LENGTH_SHORT).show();

                    PrefsUtils.putValue(context, "mobile", "");//缓存
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
                else
                {
                    // Any other non-zero code only shows the server's message.
                    Toast.makeText(context, commonRespBean.msg,
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(HttpException e)
            {
                // A failed load-more did not fetch its page, so the page number goes back.
                if (isLoadingMore && currentPage > 1)
                {
                    currentPage--;
                }
                // This check comes after the page rollback, so the page number is corrected even
                // when the fragment has already detached.
                if (context == null)
                {
                    return;
                }
                Toast.makeText(context, R.string.net_wrong,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Clearing the context makes pending request callbacks return without touching the UI.
        context = null;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // If the view is created again while the fragment instance is kept, it starts from page 1
        // with an empty list and a new adapter, instead of rows bound to the old ListView.
        adapter = null;
        alarmList.clear();
        currentPage = 1;
    }
}
