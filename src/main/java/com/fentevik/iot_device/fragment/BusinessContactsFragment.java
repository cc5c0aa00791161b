/*
 * Shows the paged contact list of one business (its id read from the host activity's "business_id"
 * extra), loaded by signed POST requests, and lets the user open a contact's details or delete it
 * with a long press. onResume resets the page and list and calls updateNetworkState, which either
 * shows the no-network layout or calls requestContacts; the pull-down and pull-up listeners also
 * set the page and the refreshing/loadingMore flags before calling requestContacts. handleResponse
 * reads those flags to decide whether to replace or append to the shared contacts list, which the
 * adapter, the click handlers and deleteContact all index into. initPullToRefresh runs from
 * onCreateView and loads uid, token and businessId, so it must run before any request is built.
 */
package com.fentevik.iot_device.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.activity.ContactsDetailActivity;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.adapter.ContactsAdapter;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.ContactsBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.RequestParams2;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.DeviceInfoUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.fentevik.iot_device.view.CustomGifView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.igexin.sdk.PushManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessContactsFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach; every network callback returns early while it is
     * null, so a response that arrives after detach changes nothing.
     */
    private Context context;
    @ViewInject(R.id.business_contacts_lv)
    private PullToRefreshListView listView;
    @ViewInject(R.id.business_contacts_nodata_rl)
    private RelativeLayout noDataLayout;
    private String uid;
    private String token;
    /**
     * Falls back to 0 when the host intent has no "business_id" extra, and is sent to the server
     * as "bid".
     */
    private int businessId;

    /**
     * Set only by the pull listeners and never reset by onResume or the retry button, so they keep
     * the value from the last pull gesture; refreshing makes handleResponse clear before adding,
     * loadingMore lets the failure paths step the page back.
     */
    protected boolean refreshing;
    protected boolean loadingMore;

    private ContactsBean contactsBean;
    private RequestManager requestManager;

    private ContactsAdapter adapter;
    /**
     * The same instance is handed to ContactsAdapter and never reassigned, so every change is made
     * in place and followed by notifyDataSetChanged.
     */
    private List<ContactsBean.ContactsList.ContactsInfo> contacts = new ArrayList<>();
    /**
     * One-based page number sent as "page"; it is raised before a pull-up request and lowered
     * again when that request fails.
     */
    public int currentPage = 1;

    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_business_contacts, container, false);
        // Fills the @ViewInject fields from the inflated view; they are still null before this
        // call, so the lookup through loadingLayout below has to come after it.
        ViewUtils.inject(this, view);
        CustomGifView allLoadingGif = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
        allLoadingGif.setMovieResource(R.drawable.loading_gif);
        initPullToRefresh();
        return view;
    }

    /**
     * Only the offline branch hides the loading layout here; on the online branch it stays visible
     * until a request callback hides it.
     */
    private void updateNetworkState() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            noNetLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            requestContacts();
        } else {
            loadingLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("BusinessContactsFragment");
        // Starting again from page one with an emptied list makes each return to the fragment
        // reload the first page; together with onPause dropping the adapter, the next successful
        // response builds a fresh adapter.
        currentPage = 1;
        listView.setAdapter(null);
        contacts.clear();
        updateNetworkState();
    }

    private void initPullToRefresh() {
        // Credentials are read once per view creation and reused by every later request; an empty
        // string is used when they are absent from preferences.
        uid = (String) PrefsUtils.getValue(context, "uid", "");
        token = (String) PrefsUtils.getValue(context, "token", "");
        businessId = getActivity().getIntent().getIntExtra("business_id", 0);
        // Kept from an earlier view of the same fragment instance if one was already created.
        if (requestManager == null) {
            requestManager = Glide.with(context);
        }
        // 初始化pulltorefresh
        AppUtils.setupPullToRefresh(listView, context);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Marks the next response as a replacement, so handleResponse clears the list
                // before adding page one.
                refreshing = true;
                loadingMore = false;
                if (NetworkUtils.isNetworkAvailable(context)) {
                    currentPage = 1;
                    requestContacts();

                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                // The refresh indicator is closed after a fixed 1300 ms whether or not the request
                // has finished, and also when no request was sent because the network is down.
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
                    // Example: on page 3 a pull-up asks for page 4; if that request fails or
                    // returns a non-zero code, the page goes back to 3, so the next pull-up asks
                    // for 4 again.
                    currentPage++;
                    requestContacts();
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
     * 获取联系人列表
     */
    private void requestContacts() {
        // Built with 7000 as its timeout argument; the delete request below uses the no-argument
        // constructor.
        HttpUtils httpUtils = new HttpUtils(7000);
        RequestParams requestParams = new RequestParams();
        // Holds the same values as the body parameters, except the signature, and is used only to
        // compute the signature; a parameter added to the body but not to this map is left out of
        // the signed string.
        Map<String, String> params = new HashMap<String, String>();
        requestParams.addBodyParameter(RequestParams2.deviceKey, String.valueOf(1));
        requestParams.addBodyParameter(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
        requestParams.addBodyParameter(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(context));
        requestParams.addBodyParameter(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
        requestParams.addBodyParameter(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
        requestParams.addBodyParameter(RequestParams2.uidKey, uid);
        requestParams.addBodyParameter(RequestParams2.tokenKey, token);
        requestParams.addBodyParameter(RequestParams2.phoneCodeKey, "86");
        requestParams.addBodyParameter(RequestParams2.appTypeKey, "0");
        requestParams.addBodyParameter("bid", String.valueOf(businessId));
        requestParams.addBodyParameter("page", String.valueOf(currentPage));
        params.put(RequestParams2.deviceKey, String.valueOf(1));
        params.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
        params.put(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(context));
        params.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
        params.put(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
        params.put(RequestParams2.tokenKey, token);
        params.put(RequestParams2.uidKey, uid);
        params.put(RequestParams2.phoneCodeKey, "86");
        params.put(RequestParams2.appTypeKey, "0");
        params.put("bid", String.valueOf(businessId));
        params.put("page", String.valueOf(currentPage));
        String queryString = AppUtils.buildQueryString(params);
        // The signature is the MD5 of the built query string with the salt appended, and is sent
        // as one more body parameter.
        String sign = AppUtils.md5(queryString + RequestParams2.signingSalt);
        requestParams.addBodyParameter(RequestParams2.signatureKey, sign);

        httpUtils.send(HttpRequest.HttpMethod.POST, ApiEndpoints.backupBaseUrl + ApiEndpoints.contactsList, requestParams, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                if (context == null) return;
                loadingLayout.setVisibility(View.GONE);
                // Undoes the increment made by a failed pull-up; a first load or a pull-down
                // leaves the page unchanged.
                if (loadingMore && currentPage > 1) {
                    currentPage--;
                }
                // An exception code of 0 switches the screen to the no-network layout with its
                // retry button; any other code shows only a toast and keeps the list.
                if (error.getExceptionCode() == 0) {
                    noNetLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (context == null) return;
                String result = responseInfo.result;
                loadingLayout.setVisibility(View.GONE);
                handleResponse(result);
            }
        });
    }

    /**
     * 解析获得联系人列表
     */
    protected void handleResponse(String result) {
        // The response is parsed twice: first as the common envelope for its code and message,
        // then, on code 0, as the full contacts payload.
        CommonRespBean commonRespBean = JSON.parseObject(result, CommonRespBean.class);
        if (commonRespBean.code == 0) {
            contactsBean = JSON.parseObject(result, ContactsBean.class);
            // refreshing is true only after a pull-down, so a pull-up appends its page, while the
            // first load after onResume appends to the list just cleared there.
            if (refreshing) {
                contacts.clear();
            }
            contacts.addAll(contactsBean.data.list);
            // The size is that of the whole list, so an empty later page keeps the rows already
            // shown instead of switching to the no-data layout.
            if (contacts.size() > 0) {
                noDataLayout.setVisibility(View.GONE);
                // A null adapter means the list was reset by onPause or the retry button, so a new
                // adapter is set on the list; otherwise the existing one is told the data changed.
                if (adapter == null) {
                    adapter = new ContactsAdapter(context, contacts);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                listView.setVisibility(View.VISIBLE);
                // Both listeners are set again on every successful load; they read contacts at
                // click time, so they see rows added by later pages.
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent contactsDetailIntent = new Intent(context, ContactsDetailActivity.class);
                        // Positions from the list include one leading row, so position - 1 is the
                        // index into contacts.
                        contactsDetailIntent.putExtra("contacts_id", contacts.get(position - 1).id);
                        contactsDetailIntent.putExtra("business_id", businessId);
                        contactsDetailIntent.putExtra("from_business", 1);
                        startActivity(contactsDetailIntent);
                    }
                });

                // 长按删除
                listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        confirmDelete(position - 1);
                        return true;
                    }
                });
            } else {
                listView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        } else if (commonRespBean.code == 404) {
            Toast.makeText(context, commonRespBean.msg, Toast.LENGTH_SHORT).show();
            PrefsUtils.putValue(context, "mobile", "");
            startActivity(new Intent(context, LoginActivity.class));
            if (getActivity() != null)
                getActivity().finish();
        } else {
            // Same page rollback as in onFailure, so a rejected pull-up can be retried for the
            // same page.
            if (loadingMore && currentPage > 1) {
                currentPage--;
            }
            Toast.makeText(context, commonRespBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 长按，弹出确认框
     */
    private void confirmDelete(final int position) {
        // The index passed in has already had the leading row removed, so it points straight into
        // contacts.
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(context.getResources().getString(R.string.confirm_delete));
        dialog.setPositiveButton(context.getResources().getString(R.string.sure), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The id is read at confirmation time from the index captured at the long press.
                deleteContact(contacts.get(position).id, position);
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
     * 删除联系人
     */
    private void deleteContact(int id, final int position) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams requestParams = new RequestParams();
        Map<String, String> params = new HashMap<String, String>();
        requestParams.addBodyParameter(RequestParams2.deviceKey, String.valueOf(1));
        requestParams.addBodyParameter(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
        requestParams.addBodyParameter(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(context));
        requestParams.addBodyParameter(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
        requestParams.addBodyParameter(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
        requestParams.addBodyParameter(RequestParams2.uidKey, uid);
        requestParams.addBodyParameter(RequestParams2.tokenKey, token);
        requestParams.addBodyParameter(RequestParams2.phoneCodeKey, "86");
        requestParams.addBodyParameter(RequestParams2.appTypeKey, "0");
        // Unlike the list request, this one carries only the contact id and neither a page nor a
        // business id.
        requestParams.addBodyParameter("id", String.valueOf(id));
        params.put(RequestParams2.deviceKey, String.valueOf(1));
        params.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
        params.put(RequestParams2.deviceIdKey, PushManager.getInstance().getClientid(context));
        params.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
        params.put(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
        params.put(RequestParams2.tokenKey, token);
        params.put(RequestParams2.uidKey, uid);
        params.put(RequestParams2.phoneCodeKey, "86");
        params.put(RequestParams2.appTypeKey, "0");
        params.put("id", String.valueOf(id));
        String queryString = AppUtils.buildQueryString(params);
        // Signed the same way as requestContacts, over the map that mirrors the body parameters.
        String sign = AppUtils.md5(queryString + RequestParams2.signingSalt);
        requestParams.addBodyParameter(RequestParams2.signatureKey, sign);

        httpUtils.send(HttpRequest.HttpMethod.POST, ApiEndpoints.backupBaseUrl + ApiEndpoints.contactsDelete, requestParams, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                if (context == null) return;
                // Any transport failure shows only a toast; the list is left unchanged.
                Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (context == null) return;
                String result = responseInfo.result;
                CommonRespBean commonRespBean = JSON.parseObject(result, CommonRespBean.class);
                if (commonRespBean.code == 0) {
                    // Removal is by index, so it relies on contacts being unchanged since the long
                    // press. After onPause there is no adapter; the next resume reloads the list.
                    contacts.remove(position);
                    // The adapter can be null here because onPause drops it; the list is still
                    // updated, and the next resume reloads it anyway.
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    Toast.makeText(context, R.string.delete_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, commonRespBean.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @OnClick({R.id.net_try})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.net_try:
                // Besides the reset done in onResume, this also drops the adapter so
                // handleResponse builds a new one for the reloaded data.
                currentPage = 1;
                adapter = null;
                listView.setAdapter(null);
                contacts.clear();
                updateNetworkState();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the context is what the early returns in the network callbacks check for.
        context = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping the adapter makes the first successful response after resuming create a new
        // adapter and set it on the list.
        adapter = null;
        MobclickAgent.onPageEnd("BusinessContactsFragment");
    }
}
