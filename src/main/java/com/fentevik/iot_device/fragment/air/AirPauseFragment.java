/*
 * Shows a paged list of compressors whose status is "stop" and lets the user open or delete one.
 * It builds its own signed xUtils requests: each body parameter apart from the signature is copied
 * into signMap, and the MD5 of that map's query string plus a salt is sent as the signature.
 * Loading starts in onResume, which requests page 1 as a pull-down so the response replaces the
 * rows; after that, the pull gestures move currentPage and call requestList, whose callback
 * appends rows to dataList or replaces them. The callbacks skip UI work once onDetach has cleared
 * context.
 */
package com.fentevik.iot_device.fragment.air;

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
import com.fentevik.iot_device.constant.RequestParams2;
import com.fentevik.iot_device.activity.compressor.AirDetailActivity;
import com.fentevik.iot_device.adapter.airdevice.AirItemAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.airdevice.AirListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.utils.DeviceInfoUtils;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 停机空压机列表
 */
public class AirPauseFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach; the callbacks check it before they touch views or
     * show toasts.
     */
    private Context context;

    // 数据源
    private List<AirListBean.AirList.AirListDetail> dataList = new ArrayList<>();
    /**
     * Built on the first non-empty page over dataList, so later pages only notify; it is nulled in
     * onDetach.
     */
    protected AirItemAdapter adapter;

    // 列表数据
    protected AirListBean airListResult;

    // 列表
    @ViewInject(R.id.ptrlistview)
    private PullToRefreshListView listView;

    // 无数据提示
    @ViewInject(R.id.nodata_rl)
    private RelativeLayout noDataLayout;

    // 分页、用户信息与刷新状态
    private int currentPage;
    /**
     * Stored credentials read in initViews; both go into each request body and into signMap.
     */
    private String uid, token;
    /**
     * Gesture flags: isPullDown lets a successful response replace the rows, and isPullUp lets a
     * failure or an empty page undo the page increment.
     */
    private boolean isPullDown, isPullUp;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public AirPauseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Uses the same layout as the online list, but only the list and the no-data view are
        // injected, and no request starts until onResume.
        View view = inflater.inflate(R.layout.fragment_air_all, container, false);
        ViewUtils.inject(this, view);
        // An adapter that outlived a destroyed view is attached to the new list view, so the kept
        // rows show again.
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
        initViews();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 on every resume, including a return from the detail screen, so
        // changes made there appear. Rows are replaced once the new page has arrived.
        currentPage = 1;
        if (NetworkUtils.isNetworkAvailable(context)) {
            // Marking the reload as a pull-down is what makes the success replace the rows instead
            // of appending to them.
            isPullDown = true;
            isPullUp = false;
            requestList();
        } else {
            Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads uid and token and wires the pull gestures; it starts no request.
     */
    private void initViews() {
        currentPage = 1;

        uid = (String) PrefsUtils.getValue(context, "uid", "");
        token = (String) PrefsUtils.getValue(context, "token", "");

        AppUtils.setupPullToRefresh(listView, context);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads page 1; the rows stay on screen until the response replaces
                // them.
                isPullDown = true;
                isPullUp = false;
                if (NetworkUtils.isNetworkAvailable(context)) {
                    currentPage = 1;
                    requestList();
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                // The refresh indicator closes after a fixed 1300 ms, whether or not the request
                // has answered, and also when offline.
                listView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Call onRefreshComplete when the list has been refreshed.
                        listView.onRefreshComplete();
                    }
                }, 1300);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isPullDown = false;
                isPullUp = true;
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // Pull-up asks for the next page; the callbacks undo the increment on failure
                    // or on an empty page, so an empty page 4 steps back to 3.
                    currentPage = currentPage + 1;
                    requestList();
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                listView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Call onRefreshComplete when the list has been refreshed.
                        listView.onRefreshComplete();
                    }
                }, 1300);
            }
        });
    }

    /**
     * Builds a POST for one page of stopped compressors: common client fields, status "stop" and
     * currentPage, then the signature.
     */
    private void requestList() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        HashMap signMap = new HashMap();
        // 用户信息
        params.addBodyParameter(RequestParams2.deviceKey, String.valueOf(1));
        params.addBodyParameter(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
        params.addBodyParameter(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
        params.addBodyParameter(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
        params.addBodyParameter(RequestParams2.uidKey, uid);
        params.addBodyParameter(RequestParams2.tokenKey, token);
        params.addBodyParameter(RequestParams2.phoneCodeKey, "86");
        params.addBodyParameter(RequestParams2.appTypeKey, "0");

        params.addBodyParameter("status", "stop");
        params.addBodyParameter("currentPage", String.valueOf(currentPage));

        // signMap must hold the same keys and values as the body, because the signature covers
        // only signMap; a field added to one and not the other is either sent unsigned or signed
        // without being sent.
        signMap.put(RequestParams2.deviceKey, String.valueOf(1));
        signMap.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
        signMap.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
        signMap.put(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
        signMap.put(RequestParams2.tokenKey, token);
        signMap.put(RequestParams2.uidKey, uid);
        signMap.put(RequestParams2.phoneCodeKey, "86");
        signMap.put(RequestParams2.appTypeKey, "0");
        signMap.put("status", "stop");
        signMap.put("currentPage", String.valueOf(currentPage));

        // The signature is the MD5 of the signMap query string with the salt appended; it is added
        // last, so it is not part of its own input.
        String sign = AppUtils.md5(AppUtils.buildQueryString(signMap) + RequestParams2.signingSalt);
        params.addBodyParameter(RequestParams2.signatureKey, sign);
        httpUtils.send(HttpRequest.HttpMethod.POST,
                ApiEndpoints.baseUrl + ApiEndpoints.compressorList,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Failure steps a pull-up page back and toasts. Rows and layouts stay as they were.
                        if (isPullUp) {
                            // A failed request for page 3 leaves currentPage at 2. This runs
                            // before the context check, so the page is restored even after detach.
                            currentPage = currentPage - 1;
                        }
                        if (context == null) {
                            return;
                        }
                        Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (context == null) {
                            return;
                        }
                        // Parsed straight into AirListBean; its code alone decides the branch.
                        airListResult = JSON.parseObject(responseInfo.result, AirListBean.class);
                        if (airListResult.code == 0) {
                            // A pull-down response replaces the rows; any other response appends,
                            // so page 2 lands after page 1.
                            if (isPullDown) {
                                dataList.clear();
                            }

                            if (airListResult.data.list.size() > 0) {
                                listView.setVisibility(View.VISIBLE);
                                noDataLayout.setVisibility(View.GONE);
                                dataList.addAll(airListResult.data.list);
                                if (adapter == null) {
                                    adapter = new AirItemAdapter(context, dataList);
                                    listView.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                // Set again on each non-empty page and read from dataList at tap
                                // time; position - 1 maps the tapped row to its index, so row 1 is
                                // the first item, and the tap opens the detail screen.
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        Intent intent = new Intent(context, AirDetailActivity.class);
                                        intent.putExtra("air_id", dataList.get(position - 1).id);
                                        context.startActivity(intent);
                                    }
                                });
                                listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                    @Override
                                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                                        // A long press passes the same shifted index to
                                        // confirmDelete.
                                        confirmDelete(position - 1);
                                        return true;
                                    }
                                });
                            } else {
                                // 下一页请求数据为空isPullUp  currentPage  1
                                if (isPullUp && currentPage > 1) {
                                    currentPage = currentPage - 1;
                                    Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                    listView.onRefreshComplete();
                                } else {
                                    listView.setVisibility(View.GONE);
                                    noDataLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // Any nonzero code shows the server message, and a pull-up undoes its
                            // increment.
                            if (isPullUp) {
                                currentPage = currentPage - 1;
                            }
                            Toast.makeText(context, airListResult.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Builds a confirmation dialog for the row at position, reading its id now; confirming
     * dismisses it and calls deleteItem, while cancelling only dismisses it.
     */
    private void confirmDelete(final int position) {
        final int id = dataList.get(position).id;
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage("确认删除当前设备？");
        dialog.setPositiveButton("确定",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The id is fixed when the dialog was built.
                        deleteItem(id);
                    }
                });

        dialog.setNegativeButton("取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Uses the same signing scheme as requestList, with the row id as the only field specific to
     * this request.
     */
    private void deleteItem(final int id) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        HashMap signMap = new HashMap();
        // 用户信息
        params.addBodyParameter(RequestParams2.deviceKey, String.valueOf(1));
        params.addBodyParameter(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
        params.addBodyParameter(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
        params.addBodyParameter(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
        params.addBodyParameter(RequestParams2.uidKey, uid);
        params.addBodyParameter(RequestParams2.tokenKey, token);
        params.addBodyParameter(RequestParams2.phoneCodeKey, "86");
        params.addBodyParameter(RequestParams2.appTypeKey, "0");

        params.addBodyParameter("id", String.valueOf(id));

        signMap.put(RequestParams2.deviceKey, String.valueOf(1));
        signMap.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
        signMap.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
        signMap.put(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
        signMap.put(RequestParams2.tokenKey, token);
        signMap.put(RequestParams2.uidKey, uid);
        signMap.put(RequestParams2.phoneCodeKey, "86");
        signMap.put(RequestParams2.appTypeKey, "0");
        // The id goes into signMap as well as into the body, so the signature covers it.
        signMap.put("id", String.valueOf(id));

        String sign = AppUtils.md5(AppUtils.buildQueryString(signMap) + RequestParams2.signingSalt);
        params.addBodyParameter(RequestParams2.signatureKey, sign);
        httpUtils.send(HttpRequest.HttpMethod.POST,
                ApiEndpoints.baseUrl + ApiEndpoints.compressorDelete,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (context == null) {
                            return;
                        }
                        Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (context == null) {
                            return;
                        }
                        CommonRespBean bean = JSON.parseObject(responseInfo.result, CommonRespBean.class);
                        // A nonzero code leaves dataList as it is and shows the server message.
                        if(bean.code == 0){
                            // The row is removed locally only after the server answers code 0. The
                            // removal looks the row up by id, since the list may have reloaded.
                            for (int i = 0; i < dataList.size(); i++) {
                                if (dataList.get(i).id == id) {
                                    dataList.remove(i);
                                    break;
                                }
                            }
                            adapter.notifyDataSetChanged();
                            Toast.makeText(context, R.string.delete_success, Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(context, bean.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // From here on, pending callbacks skip their UI work; the adapter is dropped, so the next
        // non-empty page rebuilds it over dataList.
        context = null;
        adapter = null;
    }
}
