/*
 * Shows a paged, pull-to-refresh list of alarms for one compressor, whose id comes from the
 * hosting activity's intent. When the view is created, the views are injected and the refresh
 * container is set up, and the first page is requested if the network is available. Pull-down
 * refresh resets to page 1 and load-more moves to the next page. Every request goes through
 * requestAlarmList, whose callbacks read the isRefreshing and isLoadingMore flags and currentPage
 * to decide whether to clear, append, show the empty state or roll back the page. alarmList and
 * the adapter persist across requests and are reset when the view is destroyed.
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
 * 空压机详情：报警列表
 */
public class AirDetailAlarmFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach, so the HTTP callbacks can test it for null and skip
     * UI work once the fragment has left its activity.
     */
    private Context context;

    /**
     * Read from the "air_id" intent extra, which gives -1 when the extra is absent, and sent as
     * the "id" request parameter.
     */
    private int airId;

    // 刷新容器
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;
    // 是否下拉刷新
    private boolean isRefreshing;
    // 是否上拉加载更多
    private boolean isLoadingMore;

    // 无网络状态布局
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;
    // 报警列表
    @ViewInject(R.id.air_page3_lv)
    private ListView alarmListView;
    /**
     * Accumulates rows across pages and is shared by reference with the adapter, so adding to it
     * and calling notifyDataSetChanged is enough to update the list.
     */
    private List<AlarmListBean.AlarmListData.AlarmList> alarmList = new ArrayList<>();

    // 暂无数据布局
    @ViewInject(R.id.air_page3_nodata_rl)
    private RelativeLayout noDataLayout;

    // 当前页查询页码
    private int currentPage = 1;
    // 适配器
    private AlarmListItemAdapter adapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_air_detail3, container, false);
        // Injection must run first: it fills the @ViewInject fields and binds the @OnClick handler
        // that initRefreshLayout and updateNetworkState rely on.
        ViewUtils.inject(this, view);
        // 初始化刷新容器
        initRefreshLayout();
        // 检查网络状态
        updateNetworkState();
        return view;
    }

    /**
     * 检查网络状态
     */
    private void updateNetworkState() {
        // Without a network no request is sent at all; the retry button in the no-network layout
        // calls this method again.
        if(NetworkUtils.isNetworkAvailable(context)){
            noNetLayout.setVisibility(View.GONE);
            alarmListView.setVisibility(View.VISIBLE);
            // 发送请求获取报警列表
            requestAlarmList();
        }else{
            alarmListView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking: onPageStart here and onPageEnd in onPause report the page under the
        // same name, so the two calls stay paired.
        MobclickAgent.onPageStart("AirDetailLastFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AirDetailLastFragment");
    }

    /**
     * 点击页面中的元素监听事件
     *
     * @param view
     */
    @OnClick({R.id.net_try})
    public void onClick(View view) {
        // Only the retry button is bound through @OnClick, so every other id falls through to the
        // default branch.
        switch (view.getId()) {
            // 网络状态检测
            case R.id.net_try:
                updateNetworkState();
                break;
            default:
                break;
        }
    }

    /**
     * 初始化刷新容器
     */
    private void initRefreshLayout() {
        // Read here, before updateNetworkState sends the first request, so the request already
        // carries the id.
        airId = getActivity().getIntent().getIntExtra("air_id", -1);
        refreshLayout.setRefreshHeader(new ClassicsHeader(context));
        refreshLayout.setRefreshFooter(new FalsifyFooter(context));
        //设置为加载更多
        refreshLayout.setEnableAutoLoadmore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh(RefreshLayout refreshlayout)
            {
                // These flags tell the success callback whether to clear the list (refresh) or to
                // treat an empty page as the end of the data (load-more).
                isRefreshing = true;
                isLoadingMore = false;
                // 重置当前页码
                currentPage = 1;
                // 隐藏 暂无数据
                if(noDataLayout.getVisibility() == View.VISIBLE){
                    noDataLayout.setVisibility(View.GONE);
                }
                // 隐藏 网络检测
                if(noNetLayout.getVisibility() == View.VISIBLE){
                    noNetLayout.setVisibility(View.GONE);
                }
                // 发送请求获取报警列表
                requestAlarmList();
                // The spinner is closed after a fixed 1300 ms whether or not the response has
                // arrived, so it does not wait on slow requests.
                alarmListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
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
                // The page advances before the request and is rolled back in the error callback
                // when the request fails.
                currentPage++;
                // 发送请求获取报警列表
                requestAlarmList();
                // Load-more is closed on the same fixed delay; the success callback may also close
                // it earlier when an empty page arrives.
                alarmListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                    }
                }, 1300);
            }
        });
    }

    /**
     * 发送请求获取报警列表
     */
    private void requestAlarmList(){
        HashMap<String, String> params = new HashMap<>();
        // Both values are sent as strings; currentPage is read at call time, so load-more must
        // increment it before this call.
        params.put("id", String.valueOf(airId));
        params.put("currentPage", String.valueOf(currentPage));
        // 发送请求参数查询报警列表
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl+ApiEndpoints.compressorAlarmList, params, 3, new HttpCallBackListener2() {
            @Override
            public void success(int statusCode, String content) {
                // A response that arrives after onDetach has nulled context is dropped without
                // touching the views.
                if (context == null) {
                    return;
                }
                // The JSON body is mapped to AlarmListBean, and the code, data and msg fields
                // drive the branches below.
                AlarmListBean alBean = JSON.parseObject(content, AlarmListBean.class);
                // 根据返回码处理结果
                if (alBean.code == 0) {
                    // 是否可以加载更多
                    if(alBean.data.total > 10) {
                        refreshLayout.setEnableLoadmore(true);
                    } else {
                        refreshLayout.setEnableLoadmore(false);
                    }
                    // 是否下拉刷新
                    if(isRefreshing){
                        // Only a pull-down refresh discards the old rows; on every other request
                        // the new page is appended to what is already shown.
                        alarmList.clear();
                    }
                    // An empty page during load-more past page 1 means the end was reached, so a
                    // toast is shown and load-more is stopped and disabled while the rows already
                    // shown stay. Any other empty result, such as a first page with no alarms,
                    // replaces the list with the no-data layout.
                    if(alBean.data.list.size() > 0){
                        // 显示 报警列表
                        alarmListView.setVisibility(View.VISIBLE);
                        // 隐藏 暂无数据
                        noDataLayout.setVisibility(View.GONE);
                        // Pages are appended in order; for example, ten rows on page 1 plus ten
                        // rows on page 2 leave twenty rows.
                        alarmList.addAll(alBean.data.list);
                        // 绑定报警列表适配器
                        if (adapter == null){
                            // The adapter is created once on the first non-empty page; later pages
                            // only notify it, because it holds the same list instance.
                            adapter = new AlarmListItemAdapter(context, alarmList);
                            alarmListView.setAdapter(adapter);
                        }else{
                            adapter.notifyDataSetChanged();
                        }
                    }else{
                        // 是否上拉加载更多
                        if(isLoadingMore && currentPage > 1){
                            // 显示 已经没有更多数据了哦
                            Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                            // 停止加载更多
                            refreshLayout.finishLoadmore();
                            // 禁用加载更多
                            refreshLayout.setEnableLoadmore(false);
                        }else{
                            // 隐藏 报警列表
                            alarmListView.setVisibility(View.GONE);
                            // 显示 暂无数据
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (alBean.code == 404){
                    // 用户自动注销
                    if (getActivity() != null) {
                        // 显示错误信息
                        Toast.makeText(context, alBean.msg, Toast.LENGTH_SHORT).show();
                        // 移除本地存储的手机号码
                        PrefsUtils.putValue(context, "mobile", "");
                        // 跳转用户登录页面
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        // Code 404 is treated as a forced logout: the stored mobile number is
                        // blanked before the login screen opens and the current activity is
                        // finished.
                        startActivity(intent);
                        // 结束当前页面
                        getActivity().finish();
                    }
                } else {
                    // 显示错误信息
                    Toast.makeText(context, alBean.msg, Toast.LENGTH_SHORT).show();
                }
            }

            // Network errors leave the list and the flags unchanged, so the next refresh or
            // load-more starts from the restored page.
            @Override
            public void error(HttpException error) {
                // On network failure the current list is left as it was, and a failed load-more
                // page is rolled back so it is asked for again.
                if (isLoadingMore && currentPage > 1) {
                    // A failed load-more from page 2 to page 3 sets the page back to 2, so the
                    // next load-more asks for page 3 again instead of skipping it.
                    currentPage--;
                }
                // The page rollback above runs even when the fragment is detached; only the toast
                // needs a context.
                if (context == null) {
                    return;
                }
                Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing this makes any callback still in flight return early.
        context = null;
    }

    @Override
    public void  onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so the adapter, the rows and the page counter are
        // reset here; a recreated view then builds a new adapter and starts again from page 1.
        adapter = null;
        alarmList.clear();
        currentPage = 1;
    }
}
