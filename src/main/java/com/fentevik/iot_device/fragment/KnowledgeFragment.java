package com.fentevik.iot_device.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LibraryDetailActivity;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.SearchActivity;
import com.fentevik.iot_device.adapter.KnowledgeAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.KnowLibsBean;
import com.fentevik.iot_device.config.ApiEndpoints;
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
import java.util.List;
import java.util.Map;

/**
 * 知识库页面
 */
public class KnowledgeFragment extends Fragment {
    private Context context;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;
    @ViewInject(R.id.no_data_rl)
    private RelativeLayout noDataLayout;
    @ViewInject(R.id.knowledge_listview)
    private ListView knowledgeListView;
    /**
     * Page number sent to the server. It is reset to 1 by pull-to-refresh and raised by one on
     * each load-more.
     */
    private int page;
    private List<KnowLibsBean.KnowLibsData.KnowLibsList> libsList = new ArrayList<>();
    private KnowledgeAdapter adapter;
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;
    /**
     * These two flags decide how a response is used: refresh replaces libsList, load-more appends
     * to it.
     */
    private boolean isRefreshing;
    private boolean isLoadingMore;
    private View noMoreView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_knowledge, container, false);
        ViewUtils.inject(this, view);
        //加载动画
        CustomGifView guideView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        guideView.setMovieResource(R.drawable.loading_gif);
        // Must run before refreshData(): it sets page to 1 and inflates noMoreView, so the first
        // request asks for page 1 rather than the default 0.
        initRefreshLayout();
        refreshData();
        return view;
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            noNetLayout.setVisibility(View.GONE);
            // Without a network, the list and its current contents are kept and only the
            // no-network layout shows.
            libsList.clear();
            requestKnowLibs();
        } else {
            knowledgeListView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("KnowledgeFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("KnowledgeFragment");
    }

    /**
     * 分页获取知识库列表
     */
    private void requestKnowLibs() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        String url = ApiEndpoints.backupBaseUrl + ApiEndpoints.libraryList;
        HttpHelper.postRequest(context, url, params, 0, new HttpCallBackListener() {

            @Override
            public void success(int tag, String result) {
                // The loading layout is hidden on every outcome: success, error and failure.
                loadingLayout.setVisibility(View.GONE);
                if (context == null) {
                    return;
                }
                CommonRespBean commonRespBean = JSON.parseObject(result, CommonRespBean.class);
                if (commonRespBean != null) {
                    if (commonRespBean.code == 0) {
                        KnowLibsBean knowLibsBean = JSON.parseObject(result, KnowLibsBean.class);
                        //根据库总数确定上拉加载启用不启用
                        if (knowLibsBean.data.total > 10) {
                            refreshLayout.setEnableLoadmore(true);
                        } else {
                            refreshLayout.setEnableLoadmore(false);
                            // The footer-count check keeps noMoreView from being added twice.
                            if (knowledgeListView.getFooterViewsCount() == 0) {
                                knowledgeListView.addFooterView(noMoreView);
                            }
                        }
                        // On refresh the old items are dropped only after a parsed response
                        // arrives, so a failed refresh leaves the list on screen.
                        if (isRefreshing) {
                            libsList.clear();
                            //移除"没有更多数据"的脚布局
                            if (knowledgeListView.getFooterViewsCount() > 0 && knowLibsBean.data.total > 10)
                                knowledgeListView.removeFooterView(noMoreView);
                        }
                        if (knowLibsBean.data.list.size() > 0) {
                            knowledgeListView.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                            libsList.addAll(knowLibsBean.data.list);
                            // The adapter holds libsList itself, so appending to the list and
                            // calling notifyDataSetChanged is enough to show new items.
                            if (adapter == null) {
                                adapter = new KnowledgeAdapter(context, libsList);
                                knowledgeListView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            knowledgeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    //点击脚布局时position等于列表长度，不跳转
                                    if (position != libsList.size()) {
                                        Intent intent = new Intent(context, LibraryDetailActivity.class);
                                        intent.putExtra("lib_id", libsList.get(position).id);
                                        context.startActivity(intent);
                                    }
                                }
                            });
                        } else {
                            //页数大于1而且为加载更多时
                            if (isLoadingMore && page > 1) {
                                if (knowledgeListView.getFooterViewsCount() == 0) {
                                    knowledgeListView.addFooterView(noMoreView);
                                }
                                refreshLayout.finishLoadmore();
                                refreshLayout.setEnableLoadmore(false);
                            } else {
                                knowledgeListView.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (commonRespBean.code == 404) {
                        Toast.makeText(context, commonRespBean.msg, Toast.LENGTH_SHORT).show();
                        PrefsUtils.putValue(context, "mobile", "");
                        Intent intent = new Intent(context, LoginActivity.class);
                        startActivity(intent);
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }
            }

            @Override
            public void error(int tag) {
                loadingLayout.setVisibility(View.GONE);
                if (isLoadingMore && page > 1) {
                    page--;
                }
            }

            @Override
            public void failure() {
                loadingLayout.setVisibility(View.GONE);
                if (isLoadingMore && page > 1) {
                    page--;
                }
            }
        });
    }

    /**
     * 初始化下拉刷新及上拉加载
     */
    private void initRefreshLayout() {
        page = 1;
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        refreshLayout.setRefreshFooter(new FalsifyFooter(getContext()));
        refreshLayout.setEnableAutoLoadmore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                isRefreshing = true;
                isLoadingMore = false;
                //隐藏无数据和无网络提示
                if (noDataLayout.getVisibility() == View.VISIBLE) {
                    noDataLayout.setVisibility(View.GONE);
                }
                if (noNetLayout.getVisibility() == View.VISIBLE) {
                    noNetLayout.setVisibility(View.GONE);
                }
                //重置page页数并刷新数据
                page = 1;
                requestKnowLibs();
                //1.3秒之后关闭刷新动画，但是刷新数据内容并没有更新
                knowledgeListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 1300);
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                isRefreshing = false;
                isLoadingMore = true;
                // The page is advanced before the request is sent.
                page++;
                requestKnowLibs();
                //1.3秒之后关闭加载更多动画,但加载更多数据内容并没有更新
                knowledgeListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                    }
                }, 1300);
            }
        });
        // Inflated once with no parent and reused as the single "no more data" footer.
        noMoreView = LayoutInflater.from(getContext()).inflate(R.layout.view_no_more_data, null);
    }

    @OnClick({R.id.net_try, R.id.knowledge_search})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.net_try:
                refreshData();
                break;
            case R.id.knowledge_search:
                Intent intent = new Intent(context, SearchActivity.class);
                intent.putExtra("search_type", 114);
                context.startActivity(intent);
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer holds the host after detaching.
        this.context = null;
    }
}
