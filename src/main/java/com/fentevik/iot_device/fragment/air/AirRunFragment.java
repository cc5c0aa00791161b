/*
 * Shows a paged, pull-to-refresh list of devices whose status is "run", fetched by signed POST
 * requests to the compressor list endpoint. onResume resets to page 1 and reloads. Pulling down
 * reloads page 1 and pulling up asks for the next page, and loadList appends each reply's rows to
 * airList, which the adapter displays. The refreshing and loadingMore flags set by the pull
 * listener tell the reply handler whether to clear the list first and whether to step the page
 * number back. Long-pressing a row leads through showDeleteDialog to deleteAir, which removes the
 * row once the server accepts. onDetach nulls context, and each reply callback checks it before
 * touching the UI.
 */
package com.fentevik.iot_device.fragment.air;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import java.util.Map;

public class AirRunFragment extends Fragment {

    @ViewInject(R.id.ptrlistview)
    private PullToRefreshListView listView;
    @ViewInject(R.id.nodata_rl)
    private RelativeLayout noDataLayout;

    /**
     * Set only by the pull listener. refreshing makes a successful reply clear airList before
     * appending, and loadingMore lets a failed or empty reply step currentPage back. Neither is
     * reset after a reply, so both keep the last pull's meaning until the next pull.
     */
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * Page number sent as currentPage, starting at 1. Only a pull-up raises it, and only the
     * rollback paths in loadList lower it.
     */
    private int currentPage;
    /**
     * uid and token are read once in init from preferences, defaulting to empty strings, and are
     * sent both in the body and in the signed map.
     */
    private String uid;
    private String token;
    private Context context;
    /**
     * Holds the most recent parsed list reply. Each successful reply overwrites it.
     */
    protected AirListBean airListResult;
    /**
     * The same list object is shared with the adapter. It is cleared and appended in place, never
     * replaced, so notifyDataSetChanged is enough for the adapter to see changes.
     */
    private List<AirListBean.AirList.AirListDetail> airList = new ArrayList<>();
    /**
     * Created on the first non-empty reply and kept when only the view is rebuilt, so onCreateView
     * can reattach it. onDetach drops it.
     */
    protected AirItemAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored so that reply callbacks can tell whether the fragment is still attached, since
        // onDetach sets it back to null.
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_air_all, container, false);
        // Fills the @ViewInject fields from rootView. This must happen before init, which uses
        // listView.
        ViewUtils.inject(this, rootView);

        // When the view is recreated while the fragment stays attached, the old adapter and its
        // rows are reused instead of waiting for a reply.
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
        init();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume starts over at page 1 with an empty list, so returning from the detail
        // screen shows current data.
        currentPage = 1;
        if (NetworkUtils.isNetworkAvailable(context)) {
            // The list is cleared here rather than in the reply because refreshing may still be
            // false. Without this step the first page would be appended after the old rows.
            airList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            loadList();
        } else {
            Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the stored credentials and wires the pull gestures. It runs from onCreateView after
     * injection because it needs listView and context.
     */
    private void init() {
        currentPage = 1;
        uid = (String) PrefsUtils.getValue(context, "uid", "");
        token = (String) PrefsUtils.getValue(context, "token", "");

        AppUtils.setupPullToRefresh(listView, context);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

                refreshing = true;
                loadingMore = false;

                if (NetworkUtils.isNetworkAvailable(context)) {
                    currentPage = 1;
                    loadList();
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }

                // Closes the pull indicator after a fixed 1300 ms whether or not the reply has
                // arrived, so a slow reply can fill the list after the indicator is gone.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 1300);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                refreshing = false;
                loadingMore = true;
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // The page number advances before the request. A failed or empty reply steps
                    // it back.
                    currentPage++;
                    loadList();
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

    /**
     * Posts one page request for currentPage and handles the reply below. Every field goes into
     * the body and also into a map. The map's query string, followed by the salt, is MD5-hashed
     * into the signature field. A field added to only one of the two would leave the signature not
     * covering what the body carries.
     */
    private void loadList() {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        Map<String, String> parameters = new HashMap<>();

        params.addBodyParameter(RequestParams2.deviceKey, String.valueOf(1));
        params.addBodyParameter(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
        params.addBodyParameter(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
        params.addBodyParameter(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
        params.addBodyParameter(RequestParams2.uidKey, uid);
        params.addBodyParameter(RequestParams2.tokenKey, token);
        params.addBodyParameter(RequestParams2.phoneCodeKey, "86");
        params.addBodyParameter(RequestParams2.appTypeKey, "0");
        params.addBodyParameter("status", "run");
        params.addBodyParameter("currentPage", String.valueOf(currentPage));

        parameters.put(RequestParams2.deviceKey, String.valueOf(1));
        parameters.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
        parameters.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
        parameters.put(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
        parameters.put(RequestParams2.tokenKey, token);
        parameters.put(RequestParams2.uidKey, uid);
        parameters.put(RequestParams2.phoneCodeKey, "86");
        parameters.put(RequestParams2.appTypeKey, "0");
        parameters.put("status", "run");
        parameters.put("currentPage", String.valueOf(currentPage));

        String md5Str = AppUtils.buildQueryString(parameters) + RequestParams2.signingSalt;
        params.addBodyParameter(RequestParams2.signatureKey, AppUtils.md5(md5Str));
        http.send(HttpRequest.HttpMethod.POST, ApiEndpoints.baseUrl + ApiEndpoints.compressorList, params
                , new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Undoes the advance made by a pull-up. For example, page 3 becomes 4 on
                        // the pull, the request fails, and the page returns to 3, so the next
                        // pull-up asks for 4 again. A failed first page is left at 1.
                        if (loadingMore && currentPage > 1) {
                            currentPage--;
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
                        airListResult = JSON.parseObject(responseInfo.result, AirListBean.class);
                        // A code of 0 is treated as success. Any other code shows the server's msg
                        // as a toast.
                        if (airListResult.code == 0) {
                            // A pull-down reply replaces the rows. A pull-up reply appends, and a
                            // resume reply also appends, but onto a list that onResume already
                            // emptied.
                            if (refreshing) {
                                airList.clear();
                            }

                            if (airListResult.data.list.size() > 0) {
                                listView.setVisibility(View.VISIBLE);
                                noDataLayout.setVisibility(View.GONE);
                                airList.addAll(airListResult.data.list);
                                if (adapter == null) {
                                    adapter = new AirItemAdapter(context, airList);
                                    listView.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                // Both listeners are set again on every non-empty reply, and each
                                // new one replaces the previous one.
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        Intent intent = new Intent(context, AirDetailActivity.class);
                                        // The pull-to-refresh list puts its header row at position
                                        // 0, so a data index is the list position minus one.
                                        intent.putExtra("air_id", airList.get(position - 1).id);
                                        context.startActivity(intent);
                                    }
                                });

                                listView.getRefreshableView().setOnItemLongClickListener(
                                        new AdapterView.OnItemLongClickListener() {
                                            @Override
                                            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                                           int position, long id) {
                                                showDeleteDialog(position - 1);
                                                return true;
                                            }
                                        });
                            } else {
                                // After a pull-up, an empty page means the end. For example, if
                                // page 2 is empty, currentPage returns to 1 and a toast says there
                                // is no more data. An empty first page instead swaps the list for
                                // the no-data layout.
                                if (loadingMore && currentPage > 1) {
                                    currentPage--;
                                    Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                                    listView.onRefreshComplete();
                                } else {
                                    listView.setVisibility(View.GONE);
                                    noDataLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // A server error after a pull-up rolls back the page in the same way
                            // as a network failure.
                            if (loadingMore && currentPage > 1) {
                                currentPage--;
                            }
                            Toast.makeText(context, airListResult.msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Sets up a confirm dialog. Its positive button starts deleteAir and its negative button only
     * dismisses the dialog. position is already a data index into airList, shifted past the header
     * row.
     */
    private void showDeleteDialog(final int position) {
        final int id = airList.get(position).id;
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage("确认删除当前设备？");
        dialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The id is captured when the dialog is built. The row is removed only
                // after the server accepts the delete.
                deleteAir(id);
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends a signed delete for one device id. The request is built like loadList's, with id in
     * place of status and page. airList is not changed until the reply arrives.
     */
    private void deleteAir(final int id) {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        Map<String, String> parameters = new HashMap<>();

        params.addBodyParameter(RequestParams2.deviceKey, String.valueOf(1));
        params.addBodyParameter(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
        params.addBodyParameter(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
        params.addBodyParameter(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
        params.addBodyParameter(RequestParams2.uidKey, uid);
        params.addBodyParameter(RequestParams2.tokenKey, token);
        params.addBodyParameter(RequestParams2.phoneCodeKey, "86");
        params.addBodyParameter(RequestParams2.appTypeKey, "0");
        params.addBodyParameter("id", String.valueOf(id));

        parameters.put(RequestParams2.deviceKey, String.valueOf(1));
        parameters.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
        parameters.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
        parameters.put(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
        parameters.put(RequestParams2.tokenKey, token);
        parameters.put(RequestParams2.uidKey, uid);
        parameters.put(RequestParams2.phoneCodeKey, "86");
        parameters.put(RequestParams2.appTypeKey, "0");
        parameters.put("id", String.valueOf(id));

        String md5Str = AppUtils.buildQueryString(parameters) + RequestParams2.signingSalt;
        params.addBodyParameter(RequestParams2.signatureKey, AppUtils.md5(md5Str));
        http.send(HttpRequest.HttpMethod.POST, ApiEndpoints.baseUrl + ApiEndpoints.compressorDelete, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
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
                CommonRespBean respBean = JSON.parseObject(responseInfo.result, CommonRespBean.class);
                if (respBean.code == 0) {
                    // Removes the row with the deleted id, so a reload between the long press and
                    // this reply does not change which row is removed.
                    for (int i = 0; i < airList.size(); i++) {
                        if (airList.get(i).id == id) {
                            airList.remove(i);
                            break;
                        }
                    }
                    // If no row has the id any longer, nothing is removed, but the list is still
                    // refreshed and the success toast still shows.
                    adapter.notifyDataSetChanged();
                    Toast.makeText(context, R.string.delete_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, respBean.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulling context is the signal the reply callbacks check before using views or toasts.
        // Dropping the adapter means a later attach builds a new one with the new context.
        context = null;
        adapter = null;
    }
}
