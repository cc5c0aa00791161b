/*
 * Shows a paged, pull-to-refresh list of electricity meters fetched from electricity/list with
 * status 0. A tap returns the chosen meter to the host activity, and a long-press offers deletion.
 * Each onResume discards the adapter and calls refresh(), which starts again at page 1; pull-down
 * reloads page 1 and pull-up requests the following page through the same requestList(). The
 * requestList callback appends or replaces rows in the shared dataList, creates or updates the
 * adapter and rebinds row listeners. currentPage, isPullDown and isLoadMore pass paging state from
 * gestures to callbacks, and each callback stops early once onDetach has nulled context.
 */
package com.fentevik.iot_device.fragment.electric;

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
import com.fentevik.iot_device.activity.energy.ElectricSelectActivity;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.adapter.station.ElectricitySelectAdapter;
import com.fentevik.iot_device.function.device.electricitymeter.bean.resp.ElectricityRespBean;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EleOfflineFragmentForSelect extends Fragment {
    /**
     * Held between onAttach and onDetach; a null value tells late network callbacks to skip all UI
     * work.
     */
    private Context context;

    @ViewInject(R.id.ptrlistview)
    private PullToRefreshListView listView;
    /**
     * onPause sets this to null, so the first good response after onResume creates a new adapter
     * rather than reusing the old one.
     */
    protected ElectricitySelectAdapter adapter;
    @ViewInject(R.id.nodata_rl)
    private RelativeLayout noDataLayout;

    private String userId;
    private String token;
    /**
     * Taken from the host activity's userId only when that is non-zero; null, empty or "-1" leaves
     * cid out of the request.
     */
    private String categoryId; // 分组id
    /**
     * Set by a pull-down so the success handler empties dataList before adding the page; refresh()
     * leaves it as it was.
     */
    private boolean isPullDown;
    /**
     * Set by a pull-up; with currentPage above 1 it makes an empty page show "no more data" and
     * makes failures undo the page step.
     */
    private boolean isLoadMore;
    /**
     * Page number starting at 1, sent as currentPage; refresh and pull-down reset it, pull-up
     * raises it, failed load-more requests lower it.
     */
    private int currentPage;
    /**
     * Replaced by every successful list response.
     */
    protected ElectricityRespBean electricityResp;
    /**
     * Rows from all loaded pages, shared with the adapter and indexed by the tap, long-press and
     * delete code.
     */
    private List<ElectricityRespBean.DataBean.ListBean> dataList = new ArrayList<ElectricityRespBean.DataBean.ListBean>();
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flow_all, container, false);
        // Fills the @ViewInject fields; loadingLayout and listView are null before this runs.
        ViewUtils.inject(this, view);
        CustomGifView gifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        gifView.setMovieResource(R.drawable.loading_gif);
        initViews();
        return view;
    }

    /**
     * Begins again at page 1. If the network is up, it empties the rows, shows the loading layout
     * and requests; if not, it hides the list and shows the no-network layout with its retry
     * button.
     */
    private void refresh() {
        currentPage = 1;
        if (NetworkUtils.isNetworkAvailable(context)) {
            dataList.clear();
            loadingLayout.setVisibility(View.VISIBLE);
            noNetLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            requestList();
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
        MobclickAgent.onPageStart("EleOfflineFragmentForSelect");
        // With adapter already nulled in onPause, the next successful load attaches a new adapter
        // to the emptied dataList.
        listView.setAdapter(null);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter = null;
        MobclickAgent.onPageEnd("EleOfflineFragmentForSelect");
    }

    /**
     * Retry button handler wired by ViewUtils.inject; it runs the same full refresh.
     */
    @OnClick({R.id.net_try})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.net_try:
                refresh();
                break;
        }
    }

    private void initViews() {
        currentPage = 1;
        userId = (String) PrefsUtils.getValue(context, "uid", "");
        token = (String) PrefsUtils.getValue(context, "token", "");
        // Only an ElectricSelectActivity host with a non-zero userId sets categoryId; any other
        // host leaves it null.
        if (getActivity() != null && getActivity() instanceof ElectricSelectActivity && ((ElectricSelectActivity) getActivity()).userId != 0) {
            categoryId = String.valueOf(((ElectricSelectActivity) getActivity()).userId);
        }
        AppUtils.setupPullToRefresh(listView, context);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isPullDown = true;
                isLoadMore = false;
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // Resetting to page 1, together with isPullDown, makes the success handler
                    // swap in the new rows instead of appending.
                    currentPage = 1;
                    requestList();
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                // The refresh indicator is closed 1300 ms later whatever the request state,
                // including when no request was sent.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 1300);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isPullDown = false;
                isLoadMore = true;
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // Incremented before the request; for example, page 2 becomes 3, and the
                    // failure paths set it back to 2.
                    currentPage++;
                    requestList();
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 1300);
            }
        });
    }

    private void requestList() {
        HashMap<String, String> params = new HashMap<String, String>();
        // This list always asks for status 0.
        params.put("status", String.valueOf(0));
        params.put("currentPage", String.valueOf(currentPage));
        // No cid is sent when categoryId is null, empty or "-1".
        if (!TextUtils.isEmpty(categoryId) && !categoryId.equals("-1")) {
            params.put("cid", categoryId);
        }
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + "electricity/list?", params, 0, new HttpCallBackListener2() {

            @Override
            public void success(int errcode, String msg) {
                // A null context means onDetach has run, so views and Toasts are left alone.
                if (context == null) {
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                // Read first as CommonRespBean for code and msg; only when code is 0 is it read
                // again as ElectricityRespBean for the rows.
                CommonRespBean commonRespBean = JSON.parseObject(msg, CommonRespBean.class);
                if (commonRespBean.code == 0) {
                    electricityResp = JSON.parseObject(msg, ElectricityRespBean.class);
                    if (electricityResp.code == 0) {
                        // A pull-down replaces the rows. A pull-up and the initial load append,
                        // since refresh() emptied dataList beforehand.
                        if (isPullDown) {
                            dataList.clear();
                        }
                        if (electricityResp.data.list.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                            dataList.addAll(electricityResp.data.list);
                            // The first page after onResume finds adapter null; later pages give
                            // the same dataList to update.
                            if (adapter == null) {
                                adapter = new ElectricitySelectAdapter(context, dataList);
                                listView.setAdapter(adapter);
                            } else {
                                adapter.update(dataList);
                            }
                            // Rebound on each non-empty page; the handlers look up dataList at
                            // touch time, so they match the current rows.
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent();
                                    // Positions are taken as one ahead of dataList indexes, so
                                    // position 1 maps to dataList.get(0). The id and p_name are
                                    // returned with result code 200 before the host finishes.
                                    intent.putExtra("ele_id", dataList.get(position - 1).id);
                                    intent.putExtra("ele_name", dataList.get(position - 1).p_name);
                                    getActivity().setResult(200, intent);
                                    getActivity().finish();
                                }
                            });
                            listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                @Override
                                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Uses the same one-row offset as the tap handler to get the
                                    // dataList index.
                                    showDeleteDialog(position - 1);
                                    return true;
                                }
                            });
                        } else {
                            // An empty page reached by pull-up past page 1 keeps the rows and only
                            // toasts; an empty first load shows the no-data layout in place of the
                            // list.
                            if (isLoadMore && currentPage > 1) {
                                Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                listView.onRefreshComplete();
                            } else {
                                listView.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else if (commonRespBean.code == 404) {
                    // Response code 404 empties the stored "mobile" value, starts LoginActivity
                    // and finishes the host activity.
                    PrefsUtils.putValue(context, "mobile", "");
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    // Any other code undoes a load-more step so the next pull-up retries that
                    // page, then shows the server's msg.
                    if (isLoadMore && currentPage > 1) {
                        currentPage--;
                    }
                    Toast.makeText(context, commonRespBean.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(HttpException error) {
                if (context == null) {
                    return;
                }
                // Same undo as above: a failed page 3 request leaves currentPage at 2.
                if (isLoadMore && currentPage > 1) {
                    currentPage--;
                }
                loadingLayout.setVisibility(View.GONE);
                // The no-network layout replaces the list only for exception code 0; other codes
                // just show the toast over the current rows.
                if (error.getExceptionCode() == 0) {
                    listView.setVisibility(View.GONE);
                    noNetLayout.setVisibility(View.VISIBLE);
                }
                Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Prepares a confirmation dialog for dataList index position; the positive button dismisses it
     * and calls deleteItem with that row's id.
     */
    private void showDeleteDialog(final int position) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(context.getResources().getString(R.string.confirm_delete));
        dialog.setPositiveButton(context.getResources().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                deleteItem(dataList.get(position).id, position);
            }
        });
        dialog.setNegativeButton(context.getResources().getString(R.string.cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends the row id to electricity/delete. On code 0 the row is dropped locally by the index
     * taken when the dialog was built, and no reload follows, so dataList must still match the
     * long-pressed rows.
     */
    private void deleteItem(String id, final int position) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(id));
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + "electricity/delete?", params, 1, new HttpCallBackListener2() {
            @Override
            public void success(int errcode, String msg) {
                if (context == null) {
                    return;
                }
                CommonRespBean baseRespBean = JSON.parseObject(msg, CommonRespBean.class);
                if (baseRespBean.code == 0) {
                    dataList.remove(position);
                    if (adapter != null) {
                        adapter.update(dataList);
                    }
                    Toast.makeText(context, R.string.delete_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, baseRespBean.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(HttpException error) {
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
        // Pending request callbacks check this and return without touching the UI.
        this.context = null;
    }
}
