/*
 * Shows a paged list of electricity records fetched with status 1, so the user can pick one and
 * hand its id and name back to the hosting activity. Each resume clears the list and reloads page
 * one. Pull-down refreshes page one and pull-up asks for the next page; currentPage, pullDown and
 * loadingMore are shared between these gesture handlers and the response callback. A long press
 * asks to delete a row by its id and drops it from the list on success. The context set in
 * onAttach and cleared in onDetach is checked first by every network callback, so a late response
 * does nothing once the fragment is detached.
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

public class EleOnlineFragmentForSelect extends Fragment {
    private Context context;
    @ViewInject(R.id.ptrlistview)
    private PullToRefreshListView pullListView;
    @ViewInject(R.id.nodata_rl)
    private RelativeLayout noDataLayout;

    private String userId;
    private String token;
    /**
     * These record which gesture issued the latest request. The response handler uses pullDown to
     * decide whether to clear before appending, and loadingMore to decide whether to roll back
     * currentPage or report that no more data exists.
     */
    private boolean pullDown, loadingMore;
    /**
     * Holds the last fully parsed list response; it is replaced on every response whose common
     * code is 0.
     */
    protected ElectricityRespBean electricityResp;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;
    /**
     * Backing data for the adapter and the click handlers; accumulates pages in request order, so
     * adapter positions index straight into it.
     */
    private List<ElectricityRespBean.DataBean.ListBean> electricityList = new ArrayList<>();
    /**
     * While null, the next successful response builds a new adapter and attaches it; otherwise the
     * existing one is updated in place.
     */
    protected ElectricitySelectAdapter adapter;
    /**
     * One-based page number sent to the server.
     */
    private int currentPage;
    /**
     * Null or "-1" means no cid filter is sent.
     */
    private String categoryId;

    @Override
    public void onAttach(Context context) {
        // Stored before super so it is set for the whole attached lifetime; onDetach clears it.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flow_all, container, false);
        // Fills the @ViewInject fields and binds the @OnClick handler, so it must run before
        // loadingLayout or initView touch any injected view.
        ViewUtils.inject(this, view);
        CustomGifView customGifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        customGifView.setMovieResource(R.drawable.loading_gif);
        initView();
        return view;
    }

    private void reload() {
        // Page is reset even when offline; the list is cleared only when a request will actually
        // be made, so offline the old rows stay in memory behind the no-network layout.
        currentPage = 1;
        if (NetworkUtils.isNetworkAvailable(context)) {
            electricityList.clear();
            loadingLayout.setVisibility(View.VISIBLE);
            noNetLayout.setVisibility(View.GONE);
            pullListView.setVisibility(View.VISIBLE);
            requestList();
        } else {
            loadingLayout.setVisibility(View.GONE);
            pullListView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
            Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("EleOnlineFragmentForSelect");
        // Detaching the adapter here, together with onPause nulling the field, makes the first
        // response after resuming build and attach a fresh adapter.
        pullListView.setAdapter(null);
        reload();
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter = null;
        MobclickAgent.onPageEnd("EleOnlineFragmentForSelect");
    }

    @OnClick({R.id.net_try})
    public void onClick(View view) {
        // Only the retry button on the no-network layout is bound, and it re-runs the same reload
        // as a resume.
        switch (view.getId()) {
            case R.id.net_try:
                reload();
                break;
        }
    }

    private void initView() {
        currentPage = 1;
        // Both are read with an empty-string default when nothing is stored.
        userId = (String) PrefsUtils.getValue(context, "uid", "");
        token = (String) PrefsUtils.getValue(context, "token", "");
        if (getActivity() != null && getActivity() instanceof ElectricSelectActivity) {
            // A value of 0 leaves categoryId null, so requests go out without the cid filter.
            if (((ElectricSelectActivity) getActivity()).userId != 0) {
                categoryId = String.valueOf(((ElectricSelectActivity) getActivity()).userId);
            }
        }
        AppUtils.setupPullToRefresh(pullListView, context);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullDown = true;
                loadingMore = false;
                if (NetworkUtils.isNetworkAvailable(context)) {
                    currentPage = 1;
                    requestList();
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT)
                            .show();
                }
                // The refresh indicator is closed after a fixed 1300 ms whether or not the request
                // has finished, so it also closes when offline and nothing was sent.
                pullListView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        pullListView.onRefreshComplete();
                    }
                }, 1300);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullDown = false;
                loadingMore = true;
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // The page is advanced before the request; the success and error handlers step
                    // it back if this page fails.
                    currentPage += 1;
                    requestList();
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT)
                            .show();
                }
                pullListView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        pullListView.onRefreshComplete();
                    }
                }, 1300);
            }
        });
    }

    private void requestList() {
        // Status and page are always sent; cid is added only for a real category.
        HashMap paramsMap = new HashMap();

        paramsMap.put("status", String.valueOf(1));
        paramsMap.put("currentPage", String.valueOf(currentPage));
        if (!TextUtils.isEmpty(categoryId) && !categoryId.equals("-1")) {
            paramsMap.put("cid", categoryId);
        }


        // Request code 0 tags the list call; the delete call passes 1.
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + "electricity/list?", paramsMap, 0, new HttpCallBackListener2() {
            @Override
            public void success(int requestCode, String jsonStr) {
                if (context == null) {
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                // Parsed twice: first as the common envelope to read code and msg, then as the
                // full list response once the code is 0.
                CommonRespBean commonRespBean = JSON.parseObject(jsonStr, CommonRespBean.class);
                if (commonRespBean.code == 0) {
                    electricityResp = JSON.parseObject(jsonStr, ElectricityRespBean.class);
                    if (electricityResp.code == 0) {
                        // A pull-down replaces everything loaded so far with page one; reload has
                        // already cleared the list itself.
                        if (pullDown) {
                            electricityList.clear();
                        }
                        // A non-empty page is appended and shown; an empty one either ends paging
                        // or shows the no-data layout.
                        if (electricityResp.data.list.size() > 0) {
                            pullListView.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);

                            electricityList.addAll(electricityResp.data.list);
                            if (adapter == null) {
                                adapter = new ElectricitySelectAdapter(context, electricityList);
                                pullListView.setAdapter(adapter);
                            } else {
                                adapter.update(electricityList);
                            }

                            // Listeners are set again on every non-empty response; they read
                            // electricityList when the row is tapped, so they always see the
                            // current rows.
                            pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent();
                                    // Item positions count the pull-to-refresh header row, so one
                                    // is subtracted to index electricityList.
                                    intent.putExtra("ele_id", electricityList.get(position - 1).id);
                                    intent.putExtra("ele_name", electricityList.get(position - 1).p_name);
                                    // Result code 200 carries the chosen ele_id and ele_name back
                                    // to the caller before the host closes.
                                    getActivity().setResult(200, intent);
                                    getActivity().finish();
                                }
                            });
                            pullListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                @Override
                                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                                    showDeleteDialog(position - 1);
                                    return true;
                                }
                            });
                        } else {
                            // An empty page while paging past page one just reports that nothing
                            // more exists and keeps the loaded rows; an empty first page shows the
                            // no-data layout.
                            if (loadingMore && currentPage > 1) {
                                Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                pullListView.onRefreshComplete();
                            } else {
                                pullListView.setVisibility(View.GONE);
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else if (commonRespBean.code == 404) {
                    // Code 404 is handled as a lost session: the stored mobile is blanked, the
                    // login screen opens and the host activity is finished.
                    PrefsUtils.putValue(context, "mobile", "");
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    // Any other code undoes the pull-up increment, so the next pull-up asks for
                    // the same page again; for example, a failed move from page 2 to 3 leaves
                    // currentPage at 2.
                    if (loadingMore && currentPage > 1) {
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
                // Same rollback as a server error, so a failed page can be requested again.
                if (loadingMore && currentPage > 1) {
                    currentPage--;
                }
                loadingLayout.setVisibility(View.GONE);
                // Only exception code 0 swaps the list for the no-network layout; other failures
                // keep the list visible and only show the toast.
                if (error.getExceptionCode() == 0) {
                    pullListView.setVisibility(View.GONE);
                    noNetLayout.setVisibility(View.VISIBLE);
                }
                Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The position is already an index into electricityList, since the long-press handler
     * subtracts the header row.
     */
    private void showDeleteDialog(final int position) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(context.getResources().getString(R.string.confirm_delete));
        dialog.setPositiveButton(context.getResources().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The id is read when the user confirms, using the position captured at the long
                // press.
                deleteElectricity(electricityList.get(position).id, position);
            }
        });
        dialog.setNegativeButton(context.getResources().getString(R.string.cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void deleteElectricity(String id, final int position) {
        HashMap paramsMap = new HashMap();

        paramsMap.put("id", String.valueOf(id));
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.backupBaseUrl + "electricity/delete?", paramsMap, 1, new HttpCallBackListener2() {
            @Override
            public void success(int requestCode, String jsonStr) {
                if (context == null) {
                    return;
                }
                CommonRespBean commonRespBean = JSON.parseObject(jsonStr, CommonRespBean.class);
                if (commonRespBean.code == 0) {
                    // The row is removed locally only after the server returns code 0, so a failed
                    // delete leaves the list unchanged.
                    electricityList.remove(position);
                    if (adapter != null) {
                        adapter.update(electricityList);
                    }
                    Toast.makeText(context, R.string.delete_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, commonRespBean.msg, Toast.LENGTH_SHORT).show();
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
        // A null context is the signal that every pending callback checks before touching views.
        context = null;
    }
}
