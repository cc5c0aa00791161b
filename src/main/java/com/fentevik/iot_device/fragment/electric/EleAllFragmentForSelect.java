/*
 * Shows a paged, pull-to-refresh list of electricity meters fetched from electricity/list with
 * status 2. The user can tap a row to return it to the host activity, or long-press a row to
 * delete it. onResume drops the adapter and calls refresh(), which restarts at page 1 and calls
 * requestList(); pull-down reloads page 1 and pull-up asks for the next page. The requestList
 * callback merges each page into the shared dataList, creates or updates the adapter and rebinds
 * the row handlers. currentPage, isPullDown and isLoadMore carry paging state from the gestures to
 * that callback, and every callback returns early once context has been cleared in onDetach.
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

public class EleAllFragmentForSelect extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach; network callbacks test it for null before touching
     * any view.
     */
    private Context context;

    @ViewInject(R.id.ptrlistview)
    private PullToRefreshListView listView;
    /**
     * Nulled in onPause, so the first successful load after the next onResume builds a new adapter
     * instead of updating the old one.
     */
    protected ElectricitySelectAdapter adapter;
    @ViewInject(R.id.nodata_rl)
    private RelativeLayout noDataLayout;

    private String userId;
    private String token;
    /**
     * Copied from the host activity's userId when that is non-zero; a null, empty or "-1" value
     * means requests carry no cid.
     */
    private String categoryId; // 分组id
    /**
     * True after a pull-down, which makes the success handler clear dataList before adding the
     * page; refresh() does not change it.
     */
    private boolean isPullDown;
    /**
     * True after a pull-up; together with currentPage > 1 it turns an empty page into a "no more
     * data" toast and lets failures step currentPage back.
     */
    private boolean isLoadMore;
    /**
     * One-based page number sent as currentPage: reset to 1 by refresh and pull-down, raised by
     * pull-up, lowered again when a load-more request fails.
     */
    private int currentPage;
    /**
     * Holds the last parsed list response; each successful page overwrites it.
     */
    protected ElectricityRespBean electricityResp;
    /**
     * Rows gathered across pages; the adapter shows this list, and the click, long-press and
     * delete handlers index into it.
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
        // The @ViewInject fields stay null until this call, so it has to run before loadingLayout
        // and listView are used below.
        ViewUtils.inject(this, view);
        CustomGifView gifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        gifView.setMovieResource(R.drawable.loading_gif);
        initViews();
        return view;
    }

    /**
     * Restarts from page 1. With network it clears the rows, shows the loading layout and
     * requests; without network it hides the list and shows the no-network layout that holds the
     * retry button.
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
        MobclickAgent.onPageStart("EleAllFragmentForSelect");
        // Because onPause already nulled adapter, detaching it here means the next successful load
        // attaches a new adapter to the freshly cleared dataList.
        listView.setAdapter(null);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter = null;
        MobclickAgent.onPageEnd("EleAllFragmentForSelect");
    }

    /**
     * Bound to the retry button by ViewUtils.inject; it repeats the full refresh.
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
        // categoryId is set only when the host is ElectricSelectActivity with a non-zero userId;
        // otherwise it stays null.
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
                    // Going back to page 1, plus isPullDown, makes the success handler replace the
                    // rows rather than append to them.
                    currentPage = 1;
                    requestList();
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                // Closes the refresh indicator after a fixed 1300 ms, whether or not the request
                // has answered, and also when there was no network.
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
                    // Raised before the request; for example, from page 2 this asks for page 3,
                    // and a failure sets it back to 2.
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
        // Every page of this list is requested with status 2.
        params.put("status", String.valueOf(2));
        params.put("currentPage", String.valueOf(currentPage));
        // cid is left out when categoryId is null, empty or "-1", so no group filter is sent.
        if (!TextUtils.isEmpty(categoryId) && !categoryId.equals("-1")) {
            params.put("cid", categoryId);
        }
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + "electricity/list?", params, 0, new HttpCallBackListener2() {

            @Override
            public void success(int errcode, String msg) {
                // After onDetach, context is null and the views belong to a fragment that has left
                // its activity, so nothing is updated.
                if (context == null) {
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                // The body is parsed twice: first as CommonRespBean to read code and msg, then,
                // only on code 0, as ElectricityRespBean for the rows.
                CommonRespBean commonRespBean = JSON.parseObject(msg, CommonRespBean.class);
                if (commonRespBean.code == 0) {
                    electricityResp = JSON.parseObject(msg, ElectricityRespBean.class);
                    if (electricityResp.code == 0) {
                        // A pull-down replaces the rows. A pull-up appends to them, and so does
                        // the first load, since refresh() has already emptied dataList.
                        if (isPullDown) {
                            dataList.clear();
                        }
                        if (electricityResp.data.list.size() > 0) {
                            listView.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                            dataList.addAll(electricityResp.data.list);
                            // adapter is null on the first page after onResume; later pages hand
                            // the same dataList to update.
                            if (adapter == null) {
                                adapter = new ElectricitySelectAdapter(context, dataList);
                                listView.setAdapter(adapter);
                            } else {
                                adapter.update(dataList);
                            }
                            // Both listeners are set again on each non-empty page and read
                            // dataList only when a row is touched, so they see the latest rows.
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent();
                                    // The row position is treated as one ahead of the dataList
                                    // index, so position 1 reads dataList.get(0). The row's id and
                                    // p_name go back to the caller with result code 200.
                                    intent.putExtra("ele_id", dataList.get(position - 1).id);
                                    intent.putExtra("ele_name", dataList.get(position - 1).p_name);
                                    getActivity().setResult(200, intent);
                                    getActivity().finish();
                                }
                            });
                            listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                @Override
                                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Applies the same one-row offset as the tap handler before
                                    // passing the dataList index on.
                                    showDeleteDialog(position - 1);
                                    return true;
                                }
                            });
                        } else {
                            // An empty page after a pull-up past page 1 keeps the current rows and
                            // only toasts; an empty first page hides the list and shows the
                            // no-data layout.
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
                    // Response code 404 clears the stored "mobile" value, opens LoginActivity and
                    // finishes the host activity.
                    PrefsUtils.putValue(context, "mobile", "");
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    // For any other code, a load-more page step is undone so the next pull-up asks
                    // for the same page again; the server's msg is then shown.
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
                // Rolls back like the error-code branch: a failed request for page 3 leaves
                // currentPage at 2.
                if (isLoadMore && currentPage > 1) {
                    currentPage--;
                }
                loadingLayout.setVisibility(View.GONE);
                // Only exception code 0 swaps the list for the no-network layout; any other code
                // leaves the rows visible and only shows the toast.
                if (error.getExceptionCode() == 0) {
                    listView.setVisibility(View.GONE);
                    noNetLayout.setVisibility(View.VISIBLE);
                }
                Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds a confirmation dialog for the row at dataList index position; its positive button
     * dismisses the dialog and passes that row's id to deleteItem.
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
     * Posts the row id to electricity/delete. On code 0 the row is removed locally, by the index
     * captured when the dialog was built, and the list is not reloaded, so dataList must not have
     * changed since the long-press.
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
        // Clearing it makes any request still in flight return early from its callback.
        this.context = null;
    }
}
