/*
 * Shows a pageable list of energy-efficiency systems fetched from the server, lets the user pick
 * one, and hands its id and name back to the caller with result code 301. onCreate injects the
 * views and wires the pull-down and load-more listeners, then loadData makes the first request if
 * the network is up. Every request goes through requestEnergyList, which posts currentPage, and
 * every reply goes through handleResponse. Using the isRefreshing and isLoadingMore flags,
 * handleResponse either replaces or appends to itemList, the list shared with the adapter. It also
 * switches the loading, no-network and no-data layouts and a "no more data" footer.
 */
package com.fentevik.iot_device.activity.energy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.BMapManager;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.adapter.energy.EnergySystemListAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.energy.EnergySystemListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.device.electricitymeter.listener.OnItemFragmentFinishLoadListener;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.CustomGifView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.FalsifyFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 系统能效单选界面
 */
public class SystemSelectActivity extends Activity
{
    /**
     * These view fields are null until ViewUtils.inject runs in onCreate, so nothing may touch
     * them before that call.
     */
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;  //加载动画

    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;  //网络差提示

    @ViewInject(R.id.no_data_rl)
    private RelativeLayout noDataLayout;  //无数据显示

    @ViewInject(R.id.energy_lv)
    private ListView energyListView;  //显示列表

    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;  //下拉刷新控件

    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;  //actionbar

    @ViewInject(R.id.actionbar_back)
    private ImageView backImage;  //返回按钮

    /**
     * Replaced by each successful parse in handleResponse; only the latest page's reply is kept
     * here.
     */
    private EnergySystemListBean energySystemListBean; //系统能效列表bean
    private EnergySystemListAdapter energyAdapter; //列表adapter
    /**
     * When non-null, it is told the server's total count after every reply with code 0.
     */
    private OnItemFragmentFinishLoadListener finishLoadListener;  //数据加载完成的监听
    private int totalCount;  //数据总数
    /**
     * Together with isLoadingMore, this tells handleResponse how to merge a page. A refresh clears
     * the list first, and a load-more appends. On the first load from loadData both flags are
     * false, so the reply is appended to a list already cleared.
     */
    private boolean isRefreshing;  //是否正在刷新
    private boolean isLoadingMore;  //是否正在加载更多
    /**
     * A 1-based page number sent as "currentPage". Load-more raises it before requesting, and a
     * failed request lowers it again.
     */
    private int currentPage;  //当前页数
    /**
     * Inflated once and reused, so the getFooterViewsCount checks in handleResponse keep it from
     * being added twice.
     */
    private View noMoreDataView;  //没有更多数据view
    /**
     * The adapter receives this same instance, so it is changed in place rather than reassigned.
     */
    private ArrayList<EnergySystemListBean.DataBean.ItemBean> itemList = new ArrayList<EnergySystemListBean.DataBean.ItemBean>();  //列表

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combox_select);
        // Must run before actionBar.initialize and initViews, since they use injected fields.
        ViewUtils.inject(this);
        actionBar.initialize(this);

        // initRefresh runs before loadData so that the listeners and the footer view exist before
        // the first reply arrives.
        initViews();
    }

    /**
     * 初始化界面
     */
    private void initViews()
    {
        CustomGifView loadingImageView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        loadingImageView.setMovieResource(R.drawable.loading_gif);

        actionBar.updateActionBarTitle(getResources().getString(R.string.combox_auto_energy));

        initRefresh();
        loadData();
    }

    /**
     * 下拉刷新设置
     */
    private void initRefresh()
    {
        currentPage = 1;
        refreshLayout.setRefreshHeader(new ClassicsHeader(BMapManager.getContext()));
        refreshLayout.setRefreshFooter(new FalsifyFooter(BMapManager.getContext()));
        // Load-more may start as soon as the list bottom is reached, even when rows don't fill the
        // screen. handleResponse then turns load-more off when the total count is 10 or less.
        refreshLayout.setEnableAutoLoadmore(true);
        refreshLayout.setEnableLoadmoreWhenContentNotFull(true);

        refreshLayout.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh(RefreshLayout layout)  //下拉刷新
            {
                isRefreshing = true;
                isLoadingMore = false;
                currentPage = 1;
                if (noDataLayout.getVisibility() == View.VISIBLE)
                {
                    noDataLayout.setVisibility(View.GONE);
                }

                if (noNetLayout.getVisibility() == View.VISIBLE)
                {
                    noNetLayout.setVisibility(View.GONE);
                }
                // The request is asynchronous, and the animation is closed on a fixed 1.3 s timer
                // whether or not the reply has arrived.
                requestEnergyList();

                //延时1.3秒关闭刷新动画
                energyListView.postDelayed(new Runnable()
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
            public void onLoadmore(RefreshLayout refreshlayout)     //上拉加载更多
            {
                isRefreshing = false;
                isLoadingMore = true;
                // Raised before the request; if the request fails, the error callback lowers it
                // back, so the next load-more asks for the same page.
                currentPage++;

                requestEnergyList();

                //延时1.3秒关闭加载动画
                energyListView.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        refreshLayout.finishLoadmore();
                    }
                }, 1300);
            }
        });

        // Inflated without a parent because it is attached later only as a list footer.
        noMoreDataView = LayoutInflater.from(BMapManager.getContext()).inflate(R.layout.view_no_more_data, null);
    }

    private void loadData()
    {
        // The first load resets to page 1 but leaves both flags false, so handleResponse appends
        // to the list cleared just below.
        currentPage = 1;
        if (NetworkUtils.isNetworkAvailable(BMapManager.getContext()))  //有网络连接
        {
            itemList.clear();
            noNetLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            energyListView.setVisibility(View.VISIBLE);
            requestEnergyList();
        }
        else //网络不给力
        {
            loadingLayout.setVisibility(View.GONE);
            energyListView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);

            Toast.makeText(BMapManager.getContext(), R.string.net_unconnect, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 请求系统能效列表
     */
    private void requestEnergyList()
    {
        Map<String, String> params = new HashMap<>();        //请求参数
        // For example, after two load-mores from page 1 the value sent is "3".
        params.put("currentPage", String.valueOf(currentPage)); // 获取当前页数

        HttpHelper.postRequestWithCallback2(BMapManager.getContext(), ApiEndpoints.backupBaseUrl + "energyefficiency/multList?", params, 0, new HttpCallBackListener2()
        {
            @Override
            public void success(int statusCode, String response)
            {
                Log.e("tf123", "系统能效列表=" + response);
                loadingLayout.setVisibility(View.GONE);
                if (noNetLayout.getVisibility() == View.VISIBLE)
                {
                    noNetLayout.setVisibility(View.GONE);
                }

                handleResponse(response); //处理服务器返回
            }

            @Override
            public void error(HttpException error)
            {
                // Undoes the page raise from a failed load-more: a failed page 3 returns to 2, so
                // retrying requests page 3 again. The guard keeps the page from going below 1.
                if (isLoadingMore && currentPage > 1)
                {
                    currentPage--;
                }
                loadingLayout.setVisibility(View.GONE);
                // The whole list is hidden in favour of the no-network layout, even if rows from
                // earlier pages were shown.
                energyListView.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 处理系统能效列表返回的值
     */
    private void handleResponse(String response)
    {
        try
        {
            // The reply is parsed twice: first into the common envelope to read code and msg, then
            // into the full list bean only when code is 0.
            CommonRespBean commonRespBean = JSON.parseObject(response, CommonRespBean.class);
            if (commonRespBean.code == 0)
            {
                energySystemListBean = JSON.parseObject(response, EnergySystemListBean.class);

                totalCount = energySystemListBean.data.count;
                if (finishLoadListener != null)
                {
                    finishLoadListener.onItemFragmentFinishLoadListener(totalCount);
                }

                // With a total count of 25, load-more stays on. With 8, it is turned off and the
                // "no more data" footer is added at once.
                if (energySystemListBean.data.count > 10)
                {
                    refreshLayout.setEnableLoadmore(true);
                }
                else
                {
                    refreshLayout.setEnableLoadmore(false);
                    if (energyListView.getFooterViewsCount() == 0)
                    {
                        energyListView.addFooterView(noMoreDataView);
                    }
                }

                // On refresh the old rows are dropped before page 1 is appended. The footer is
                // removed only when more pages exist, so with a count of 10 or less the footer
                // added above stays.
                if (isRefreshing)
                {
                    itemList.clear();
                    if (energyListView.getFooterViewsCount() > 0 && energySystemListBean.data.count > 10)
                    {
                        energyListView.removeFooterView(noMoreDataView);
                    }
                }

                if (energySystemListBean.data.item.size() > 0)
                {
                    if (noDataLayout.getVisibility() == View.VISIBLE)
                    {
                        noDataLayout.setVisibility(View.GONE);
                    }

                    if (energyListView.getVisibility() == View.GONE)
                    {
                        energyListView.setVisibility(View.VISIBLE);
                    }

                    // Appends into the shared list. The adapter is built once with that list, and
                    // later pages only call update.
                    itemList.addAll(energySystemListBean.data.item);
                    if (energyAdapter == null) //设置适配器
                    {
                        energyAdapter = new EnergySystemListAdapter(BMapManager.getContext(), itemList);
                        energyListView.setAdapter(energyAdapter);
                    }
                    else
                    {
                        energyAdapter.update(itemList);
                    }

                    // Set again after each non-empty page; the new listener replaces the previous
                    // one.
                    energyListView.setOnItemClickListener(new AdapterView.OnItemClickListener()    //选中后返回结果
                    {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
                        {
                            // A position equal to itemList.size() is the footer row, since the
                            // footer follows the last item. For example, with 12 items, position
                            // 12 is ignored.
                            if (position != itemList.size())  //不是最后一项footerview
                            {
                                Intent intent = new Intent();
                                intent.putExtra("id", itemList.get(position).id);
                                intent.putExtra("name", itemList.get(position).device_name);
                                setResult(301, intent);
                                finish();
                            }
                        }
                    });
                }
                else
                {
                    // An empty page during load-more means the end was passed, so the footer is
                    // shown and load-more stops. An empty first load or refresh shows the no-data
                    // layout instead.
                    if (isLoadingMore && currentPage > 1) //上拉加载更多
                    {
                        if (energyListView.getFooterViewsCount() == 0)
                        {
                            energyListView.addFooterView(noMoreDataView);
                        }

                        refreshLayout.finishLoadmore();
                        refreshLayout.setEnableLoadmore(false);
                    }
                    else
                    {
                        energyListView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
            else if (commonRespBean.code == 10)
            {
                energyListView.setVisibility(View.GONE);
                noNetLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
            else if (commonRespBean.code == 404)  //需要重新登录
            {
                Toast.makeText(BMapManager.getContext(), commonRespBean.msg, Toast.LENGTH_SHORT).show();
                PrefsUtils.putValue(BMapManager.getContext(), "mobile", "");
                startActivity(new Intent(BMapManager.getContext(), LoginActivity.class));
            }
            else
            {
                Toast.makeText(BMapManager.getContext(), commonRespBean.msg, Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e)
        {
            // A parse failure, such as malformed JSON or a missing data object, shows the no-data
            // layout only when no rows are listed yet; rows already shown stay.
            e.printStackTrace();
            if (itemList.isEmpty())
            {
                energyListView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
