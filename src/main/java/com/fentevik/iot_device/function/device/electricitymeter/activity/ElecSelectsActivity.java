/*
 * Shows a paged, pull-to-refresh list of electricity meters fetched from the server, lets the user
 * tick meters, and returns the ticked rows to the caller with result code 200 under "data". Meters
 * passed in under the same "data" extra seed the selection: each page that arrives ticks the rows
 * whose id matches one of them. connectNet and the pull-down listener reload from page 1, first
 * folding the current selection into that seed list through carrySelectionOver, while load-more
 * appends later pages. The search screen can add one more meter by id, but only if that meter is
 * among the rows already loaded.
 */
package com.fentevik.iot_device.function.device.electricitymeter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.SearchActivity;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.EventUtil;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.function.device.electricitymeter.adapter.ElectricityItemSelectAdapter;
import com.fentevik.iot_device.function.device.electricitymeter.bean.resp.ElectricityRespBean;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomGifView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.FalsifyFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择电表
 */
public class ElecSelectsActivity extends BaseActivity {
    /**
     * Used as the page name for the analytics page start and end calls in onResume and onPause.
     */
    public static final String TAG = ElecSelectsActivity.class.getSimpleName();
    @ViewInject(R.id.nodata_rl)
    private RelativeLayout nodata;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loading;
    @ViewInject(R.id.ptrlistview)
    private ListView mListView;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout no_net;
    @ViewInject(R.id.flow_search)
    private LinearLayout search;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.refreshLayout)
    private RefreshLayout mRefreshLayout; //刷新加载布局
    @ViewInject(R.id.tv_right)
    private TextView tv_right;

    private Context context;
    /**
     * Page number sent to the server, starting at 1; it is reset to 1 on reload, raised on
     * load-more and lowered again when that load fails.
     */
    private int currentPage;
    /**
     * Set by the pull-down listener; when its response arrives, the loaded rows are replaced
     * instead of appended. connectNet leaves both flags as they were.
     */
    private boolean isDown;
    /**
     * Set by load-more; together with currentPage > 1 it selects page rollback on failure and the
     * "no more data" path on an empty page.
     */
    private boolean isUp;
    private String uid;
    private String token;
    private String user_id; //用户id

    protected ElectricityRespBean bean;
    protected ElectricityItemSelectAdapter adapter;
    /**
     * All rows loaded so far, in page order; this is the list handed to the adapter and indexed by
     * its callbacks.
     */
    private List<ElectricityRespBean.DataBean.ListBean> mList = new ArrayList<>(); //数据源
    /**
     * Meters to tick when their rows arrive; it starts as the caller's "data" extra, is null if
     * none was passed, and is rebuilt by carrySelectionOver before each reload.
     */
    private ArrayList<ElectricityRespBean.DataBean.ListBean> mInitSelectList = new ArrayList<>();
    /**
     * Rows currently ticked; filled by id matching on load, by adapter callbacks and by search
     * results, and sent back on confirm.
     */
    private ArrayList<ElectricityRespBean.DataBean.ListBean> mSelectList = new ArrayList<>();

    /**
     * Starts a fresh load from page 1 when the network is available and otherwise shows the
     * no-network view; loadData and the retry button both use it.
     */
    private void connectNet() {
        currentPage = 1;
        if (NetworkUtils.isNetworkAvailable(context)) {
            // Must run before mList is cleared, because it checks which seeded meters were among
            // the loaded rows.
            carrySelectionOver();
            mList.clear();
            loading.setVisibility(View.VISIBLE);
            no_net.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            getData();
        } else {
            loading.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            no_net.setVisibility(View.VISIBLE);
            Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_flow_selects;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        CustomGifView customGifView_home = (CustomGifView) loading.findViewById(R.id.home_loading_gif);
        customGifView_home.setMovieResource(R.drawable.loading_gif);
        // setData and getData use this application context for prefs and toasts, so it must be set
        // before loadData runs.
        context = getApplicationContext();
    }

    @Override
    protected void loadData() {
        tv_title.setText(getString(R.string.electricity_meter));
        tv_right.setText(getString(R.string.sure));
        // Replaces the field's empty list with the caller's selection; the cast needs the extra to
        // be an ArrayList of ListBean.
        mInitSelectList = (ArrayList<ElectricityRespBean.DataBean.ListBean>) this.getIntent().getSerializableExtra("data");
        // setData runs first so user_id is read before the first request builds its cid parameter.
        setData();
        connectNet();
    }

    @Override
    protected void initViewListener() {

    }


    @Override
    public void onResume() {
        super.onResume();
        //友盟统计规范
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟统计规范
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    @OnClick({R.id.flow_search, R.id.iv_back, R.id.net_try, R.id.tv_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.flow_search:
                Intent intent = new Intent(this, SearchActivity.class);
                // The chosen meter comes back from the search screen through onActivityResult.
                intent.putExtra("search_type", 108);
                intent.putExtra("user_id", user_id);
                intent.putExtra("for_sel", true);
                startActivityForResult(intent, 1);
                break;
            case R.id.iv_back:
                finish();
                break;

            case R.id.net_try:
                connectNet();
                break;

            case R.id.tv_right:  //确认
                Intent intent1 = new Intent();
                // The live selection list goes back under the same "data" key that loadData reads,
                // with result code 200.
                intent1.putExtra("data", mSelectList);
                setResult(200, intent1);
                finish();
                break;
        }
    }


    /**
     * Reads stored credentials and the customer filter, then wires the refresh layout: pull-down
     * reloads page 1 and pull-up asks for the next page.
     */
    private void setData() {
        currentPage = 1;
        uid = (String) PrefsUtils.getValue(context, "uid", "");
        token = (String) PrefsUtils.getValue(context, "token", "");

        // An empty value or "-1" here means getData sends no cid filter.
        user_id = this.getIntent().getStringExtra("userId");

        mRefreshLayout.setRefreshHeader(new ClassicsHeader(context));
        mRefreshLayout.setRefreshFooter(new FalsifyFooter(context));
        mRefreshLayout.setEnableAutoLoadmore(true);//开启自动加载功能（非必须）
        mRefreshLayout.setEnableLoadmoreWhenContentNotFull(true);   //内容不满一页时候开启上拉加载功能
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // These flags tell getData's callback that this is a reload, so it clears mList
                // after carrying the selection over.
                isDown = true;
                isUp = false;
                if (NetworkUtils.isNetworkAvailable(context)) {
                    currentPage = 1;
                    getData();
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                // The spinner closes after a fixed 1.3 seconds whatever the request does, and also
                // when the network is down.
                mListView.postDelayed(new Runnable() {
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
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // Raised before the request; the failure paths in getData step it back.
                    currentPage += 1;
                    getData();
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                mListView.postDelayed(new Runnable() {
                    public void run() {
                        mRefreshLayout.finishLoadmore();
                    }
                }, 1300);
            }
        });
    }


    /**
     * Before page 1 is loaded again, the current selection and the passed-in meters not loaded
     * yet become the list that the new rows are marked from, so nothing is lost or added twice.
     */
    private void carrySelectionOver() {
        // Currently ticked rows are kept first, whether or not they came from the seed list.
        ArrayList<ElectricityRespBean.DataBean.ListBean> kept = new ArrayList<>(mSelectList);
        if (mInitSelectList != null) {
            for (ElectricityRespBean.DataBean.ListBean item : mInitSelectList) {
                boolean loaded = false;
                // A seeded meter that is already among the loaded rows is dropped: if still ticked
                // it is already in kept, and if unticked it must not come back. Example: seed {A,
                // B} with A loaded and unticked and B not loaded gives kept {B}.
                for (ElectricityRespBean.DataBean.ListBean row : mList) {
                    if (item.id != null && item.id.equals(row.id)) {
                        loaded = true;
                        break;
                    }
                }
                if (!loaded) {
                    kept.add(item);
                }
            }
        }
        mInitSelectList = kept;
        // Cleared because the reloaded rows are added again by matching ids against the new seed
        // list.
        mSelectList.clear();
    }

    /**
     * Posts the request for currentPage; the callback replaces or appends rows, ticks seeded
     * meters and switches between the list, no-data and no-network views.
     */
    private void getData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("status", String.valueOf(2));
        params.put("currentPage", String.valueOf(currentPage));
        // cid is sent only for a real customer id; an empty value or "-1" asks for the list
        // without that filter.
        if (!TextUtils.isEmpty(user_id) && !user_id.equals("-1")) {
            params.put("cid", user_id);
        }
        HttpHelper.postRequestWithTag(getApplicationContext(), "getElecList", ApiEndpoints.backupBaseUrl + "electricity/list?", params, 0, new HttpCallBackListener() {
            @Override
            public void success(int requestCode, String resp) {
                loading.setVisibility(View.GONE);
                //首先验证code是否为0
                CommonRespBean commonRespBean = JSON.parseObject(resp, CommonRespBean.class);
                // The reply is parsed twice: first as the common envelope to read code and msg,
                // then, on code 0, as the meter list.
                if (commonRespBean.code == 0) {
                    bean = JSON.parseObject(resp, ElectricityRespBean.class);
                    EventBus.getDefault().post(new EventUtil(bean.data.count, 0, false));
                    if (context != null) {
                        PrefsUtils.putValue(context, "flow_all_number", bean.data.count);
                    }
                    if (bean.code == 0) {
                        // Load-more stays on only when the total count exceeds 10: a count of 10
                        // turns it off and 11 turns it on.
                        if (bean.data.count > 10) {
                            mRefreshLayout.setEnableLoadmore(true);//开启上拉加载功能（非必须）
                        } else {
                            mRefreshLayout.setEnableLoadmore(false);//关闭上拉加载功能
                        }

                        // Only a pull-down reload clears here; connectNet has already cleared
                        // before its request, and load-more keeps the earlier pages.
                        if (isDown) {
                            carrySelectionOver();
                            mList.clear();
                        }
                        if (bean.data.list.size() > 0) {  //标记之前已选中的项
                            if (null != mInitSelectList && mInitSelectList.size() != 0) {
                                // Each arriving row is compared by id with every seed entry;
                                // matches are flagged for the adapter and put into mSelectList as
                                // the same objects mList holds, so a later untick from the adapter
                                // can remove them.
                                for (int i = 0; i < bean.data.list.size(); i++) {
                                    for (int j = 0; j < mInitSelectList.size(); j++) {
                                        if (mInitSelectList.get(j).id != null
                                                && mInitSelectList.get(j).id.equals(bean.data.list.get(i).id)) {
                                            bean.data.list.get(i).isSelected = true;
                                            mSelectList.add(bean.data.list.get(i));
                                        }
                                    }
                                }
                            }
                            mListView.setVisibility(View.VISIBLE);
                            nodata.setVisibility(View.GONE);
                            mList.addAll(bean.data.list);
                            // The adapter is built on the first non-empty page; later pages only
                            // update it.
                            if (adapter == null) {
                                adapter = new ElectricityItemSelectAdapter(context, mList, new ElectricityItemSelectAdapter.OnItemSelectListener() {
                                    @Override
                                    public void onItemSelect(int position) {
                                        // The adapter reports positions in mList, the list it was
                                        // given.
                                        mSelectList.add(mList.get(position));
                                    }

                                    @Override
                                    public void onItemDelSelect(int position) {
                                        // remove(Object) drops the first entry equal to that row.
                                        mSelectList.remove(mList.get(position));
                                    }
                                });
                                mListView.setAdapter(adapter);
                            } else {
                                adapter.update(mList);
                            }
                        } else {
                            // An empty page after page 1 means the end was reached; an empty first
                            // page shows the no-data view.
                            if (isUp && currentPage > 1) {
                                Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                mRefreshLayout.finishLoadmore();
                                mRefreshLayout.setEnableLoadmore(false);//关闭上拉加载功能
                            } else {
                                mListView.setVisibility(View.GONE);
                                nodata.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else if (commonRespBean.code == 404) {
                    // Code 404 is treated as a lost login: the stored mobile value is cleared and
                    // the login screen opens while this screen closes.
                    PrefsUtils.putValue(context, "mobile", "");
                    // 跳转登录界面
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // Other server codes undo the page step of a failed load-more so the same page
                    // is asked for again: if page 3 fails, currentPage goes back to 2 and the next
                    // pull-up requests page 3.
                    if (isUp && currentPage > 1) {
                        currentPage -= 1;
                    }
                    Toast.makeText(context, commonRespBean.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(int requestCode) {
                // Same rollback as above, then the no-network view replaces the list even if rows
                // were already loaded.
                if (isUp && currentPage > 1) {
                    currentPage -= 1;
                }
                loading.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                no_net.setVisibility(View.VISIBLE);
            }

            @Override
            public void failure() {
                if (isUp && currentPage > 1) {
                    currentPage -= 1;
                }
                loading.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                no_net.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 200 is handled; requestCode is not checked.
        switch (resultCode) {
            case 200: //从搜索页回来
                // Nothing happens until the adapter exists, that is, until a non-empty page has
                // loaded.
                if (data != null && adapter != null) {
                    String id = data.getStringExtra("ele_id");
                    String name = data.getStringExtra("ele_name");
                    // With no selection yet, the loaded rows are searched for the returned id and
                    // the matches ticked; a meter that is not among the loaded rows is not added.
                    if (mSelectList == null || mSelectList.size() == 0) {
                        mSelectList = new ArrayList<>();
                        for (int i = 0; i < adapter.getLists().size(); i++) {
                            if (adapter.getLists().get(i).id.equals(id)) {
                                adapter.getLists().get(i).isSelected = true;
                                mSelectList.add(adapter.getLists().get(i));
                            }
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        if (mSelectList != null && mSelectList.size() != 0) {
                            // Otherwise the id is first checked against the selection so the same
                            // meter is not added twice.
                            boolean isin = false;
                            for (int i = 0; i < mSelectList.size(); i++) {
                                if (mSelectList.get(i).id.equals(id)) {
                                    isin = true;
                                    break;
                                }
                            }
                            if (!isin) {  //之前没选过
                                for (int i = 0; i < adapter.getLists().size(); i++) {
                                    if (adapter.getLists().get(i).id.equals(id)) {
                                        adapter.getLists().get(i).isSelected = true;
                                        mSelectList.add(adapter.getLists().get(i));
                                    }
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;

        }
    }

}
