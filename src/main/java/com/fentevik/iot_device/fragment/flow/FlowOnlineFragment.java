/*
 * Shows a paged, pull-to-refresh list of flow meters fetched by HTTP POST, and lets the user
 * delete one with a long press. Each resume rebuilds the list: onResume drops the adapter, and
 * reload resets to page 1 and calls requestFlowList. The pull gestures set the pullDown/pullUp
 * flags and move currentPage before requesting. The success callback reads those flags to replace
 * or append rows in flowDetails, then builds or updates the adapter. The total count goes to
 * EventBus and to the "flow_all_number" preference, which deleteFlow later decrements. When the
 * host is FlowSelectActivity with a non-zero userId, categoryId filters the request and a tap
 * returns the chosen meter to the host.
 */
package com.fentevik.iot_device.fragment.flow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.activity.energy.FlowSelectActivity;
import com.fentevik.iot_device.activity.flowmeter.FlowDetailActivity;
import com.fentevik.iot_device.adapter.flow.FlowMeterItemAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.EventUtil;
import com.fentevik.iot_device.bean.flowmeter.FlowListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomGifView;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlowOnlineFragment extends Fragment {

    /**
     * The four layout fields are filled by ViewUtils.inject in onCreateView and stay null before
     * that.
     */
    @ViewInject(R.id.ptrlistview)
    private PullToRefreshListView listView;
    @ViewInject(R.id.nodata_rl)
    private RelativeLayout noDataLayout;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;
    /**
     * Set in onAttach and cleared in onDetach, so HTTP callbacks that arrive later can see null;
     * some of them check for it.
     */
    private Context context;
    /**
     * One-based page number sent to the server; pull-up raises it and it is stepped back when that
     * page comes back empty or fails.
     */
    private int currentPage;
    /**
     * Cleared in onPause so the next successful load creates a new adapter and sets it on the list
     * again.
     */
    protected FlowMeterItemAdapter adapter;
    private String uid;
    private String token;
    protected FlowListBean flowList;
    /**
     * Stays null unless the host is FlowSelectActivity with a non-zero userId; "-1" is left out of
     * the request, but being non-empty it still puts taps into select-and-return mode.
     */
    private String categoryId;
    /**
     * Set only by the pull gestures and read in the callbacks to choose between replacing and
     * appending rows; reload leaves them unchanged.
     */
    private boolean pullDown;
    private boolean pullUp;
    /**
     * Backing list shared with the adapter; list positions are offset by one from indexes here, so
     * callers subtract 1.
     */
    private List<FlowListBean.FlowList.FlowListDetail> flowDetails = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_flow_all, container, false);
        // Injection must run before loadingLayout is used here and before initViews touches
        // listView.
        ViewUtils.inject(this, layout);
        CustomGifView gifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        gifView.setMovieResource(R.drawable.loading_gif);
        initViews();
        return layout;
    }

    private void reload() {
        // Offline, the current rows stay in flowDetails and the list is only hidden behind the
        // no-network layout.
        currentPage = 1;
        if (NetworkUtils.isNetworkAvailable(context)) {
            flowDetails.clear();
            loadingLayout.setVisibility(View.VISIBLE);
            noNetLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            requestFlowList();
        } else {
            loadingLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
            Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FlowOnlineFragment");
        // Together with adapter = null in onPause, this makes every resume rebuild the list from
        // page 1.
        listView.setAdapter(null);
        reload();
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter = null;
        MobclickAgent.onPageEnd("FlowOnlineFragment");
    }

    @OnClick({R.id.net_try})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.net_try:
                reload();
                break;
        }
    }

    private void initViews() {

        currentPage = 1;
        // Both credentials default to an empty string when not yet stored.
        uid = (String) PrefsUtils.getValue(context, "uid", "");
        token = (String) PrefsUtils.getValue(context, "token", "");
        if (getActivity() != null && getActivity() instanceof FlowSelectActivity) {
            if (((FlowSelectActivity) getActivity()).userId != 0) {
                categoryId = String.valueOf(((FlowSelectActivity) getActivity()).userId);
            }
        }
        // Only the listener set on the next line is visible here; any other list configuration
        // done by this call is not.
        AppUtils.setupPullToRefresh(listView, context);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            // 下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullDown = true;
                pullUp = false;
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // Rows are not cleared here: the success callback clears them because pullDown
                    // is true, so old rows stay visible until the response arrives.
                    currentPage = 1;
                    requestFlowList();
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                // The refresh indicator is closed after 1300 ms on a fixed timer, whether or not
                // the request has finished.
                listView.postDelayed(new Runnable() {
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 1300);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullDown = false;
                pullUp = true;
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // The page advances before the request is sent; an empty reply or an error
                    // rolls it back so the same page is asked for again next time.
                    currentPage++;
                    requestFlowList();
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                listView.postDelayed(new Runnable() {
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 1300);
            }

        });
    }


    /**
     * 获取流量计列表
     */
    private void requestFlowList() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("status", String.valueOf(1));
        map.put("currentPage", String.valueOf(currentPage));
        // A category filter is sent only when one is set and it is not "-1".
        if (!TextUtils.isEmpty(categoryId) && !categoryId.equals("-1")) {
            map.put("cid", categoryId);
        }
        // Request id 0 marks the list request; deleteFlow uses 1.
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + ApiEndpoints.flowList, map, 0,new HttpCallBackListener2() {

            @Override
            public void success(int searchId, String responseInfo) {
                loadingLayout.setVisibility(View.GONE);
                // The reply is parsed once as the common bean just to read code, and parsed again
                // into FlowListBean only on success.
                CommonRespBean bean = JSON.parseObject(responseInfo, CommonRespBean.class);
                if (bean.code == 0) {
                    flowList = JSON.parseObject(responseInfo, FlowListBean.class);
                    // The server total is broadcast with false as the third argument and cached,
                    // so deleteFlow can decrement it without reloading.
                    EventBus.getDefault().post(new EventUtil(flowList.data.count, 0, false));
                    if (context != null) {
                        PrefsUtils.putValue(context, "flow_all_number", flowList.data.count);
                    }
                    if (flowList.code == 0) {
                        if (pullDown) {
                            flowDetails.clear();
                        }
                        // Example: after a pull-up to page 3 that returns no rows, currentPage
                        // goes back to 2 and a no-more-data toast shows. An empty first page shows
                        // the no-data layout instead.
                        if (flowList.data.list.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                            flowDetails.addAll(flowList.data.list);
                            if (adapter == null) {
                                adapter = new FlowMeterItemAdapter(context, flowDetails);
                                listView.setAdapter(adapter);
                            } else {
                                adapter.update(flowDetails);
                            }
                            // These listeners are set again on every non-empty reply; they read
                            // flowDetails when tapped, so they see rows appended later.
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // With no category set, a tap opens the detail screen with sn,
                                    // id and from=0. Otherwise the host gets result code 100 with
                                    // the meter's id and p_name and is finished.
                                    if (TextUtils.isEmpty(categoryId)) {
                                        Intent intent = new Intent(context, FlowDetailActivity.class);
                                        intent.putExtra("flow_detai_sn", flowDetails.get(position - 1).sn);
                                        intent.putExtra("from", 0);
                                        intent.putExtra("flow_detai_id", flowDetails.get(position - 1).id);
                                        context.startActivity(intent);
                                    } else {
                                        Intent intent = new Intent();
                                        intent.putExtra("flow_id", flowDetails.get(position - 1).id);
                                        intent.putExtra("flow_name", flowDetails.get(position - 1).p_name);
                                        getActivity().setResult(100, intent);
                                        getActivity().finish();
                                    }

                                }
                            });
                            // The long-click listener is set on the inner ListView from
                            // getRefreshableView, using the same one-position offset as taps.
                            listView.getRefreshableView()
                                    .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                        @Override
                                        public boolean onItemLongClick(
                                                AdapterView<?> arg0,
                                                View arg1, int position, long arg3) {
                                            showDeleteDialog(position - 1);
                                            return true;
                                        }
                                    });
                        } else if (pullUp && currentPage > 1) {
                            currentPage--;
                            Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                            listView.onRefreshComplete();
                        } else {
                            listView.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (bean.code == 404) {
                    PrefsUtils.putValue(context, "mobile", "");
                    Intent intent = new Intent(context,
                            LoginActivity.class);
                    startActivity(intent);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    Toast.makeText(context, bean.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(HttpException error) {
                loadingLayout.setVisibility(View.GONE);
                // Same rollback as an empty page, so a failed pull-up does not skip a page.
                if (pullUp && currentPage > 1) {
                    currentPage--;
                }
                // Only exception code 0 swaps the list for the no-network layout; other codes just
                // show the toast.
                if (error.getExceptionCode() == 0) {
                    listView.setVisibility(View.GONE);
                    noNetLayout.setVisibility(View.VISIBLE);
                }
                if (context != null) {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * position is already an index into flowDetails. The positive button dismisses the dialog and
     * calls deleteFlow with that row's id; the negative button only dismisses it.
     */
    private void showDeleteDialog(final int position) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(getResources().getString(R.string.confirm_delete));
        dialog.setPositiveButton(getResources().getString(R.string.sure), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteFlow(flowDetails.get(position).id, position);
            }

        });
        dialog.setNegativeButton(getResources().getString(R.string.cancle), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });
    }

    /**
     * On a code-0 reply the row at position is removed, the adapter is refreshed, and the cached
     * total is decremented and broadcast with true. Example: a cached 12 becomes 11 in both the
     * event and the preference.
     */
    private void deleteFlow(int id, final int position) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", String.valueOf(id));
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + ApiEndpoints.flowDelete, map, 1, new HttpCallBackListener2() {

            @Override
            public void success(int searchId, String responseInfo) {
                CommonRespBean bean = JSON.parseObject(responseInfo, CommonRespBean.class);
                if (bean.code == 0) {
                    flowDetails.remove(position);
                    if (adapter != null) {
                        adapter.update(flowDetails);
                    }
                    // Reads the count that requestFlowList stored, with 0 as the default when
                    // nothing has been stored yet.
                    int all_number = (int) PrefsUtils.getValue(context, "flow_all_number", 0);
                    EventBus.getDefault().post(new EventUtil(all_number - 1, 0, true));
                    PrefsUtils.putValue(context, "flow_all_number", all_number - 1);
                    Toast.makeText(context, R.string.delete_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, bean.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(HttpException error) {
                Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Callbacks that arrive after detach see a null context.
        context = null;
    }

}
