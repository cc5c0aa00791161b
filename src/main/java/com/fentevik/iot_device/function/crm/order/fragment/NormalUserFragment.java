/*
 * Loads a paged user list from the server into a pull-to-refresh list. Picking a row hands its id
 * and name back to the host activity and finishes it, and a long press offers to delete that user
 * on the server. Control runs onResume, then init, then getData: init sets the page, uid, token
 * and the pull listeners, and pull-down or pull-up then changes currentPage and calls getData
 * again. Each reply is merged into mList, which the adapter displays. The callbacks share
 * currentPage, isDown, isUp and mList, and a null context, set in onDetach, tells late callbacks
 * to do nothing.
 */
package com.fentevik.iot_device.function.crm.order.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.constant.RequestParams2;
import com.fentevik.iot_device.activity.LoginActivity;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.UserListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.adapter.UserManageItemAdapter;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.DeviceInfoUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomGifView;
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

public class NormalUserFragment extends Fragment {

    /**
     * Set in onAttach and cleared in onDetach. The HTTP callbacks return early when it is null, so
     * replies that arrive after detach touch no views.
     */
    private Context context;
    private String uid;
    private String token;
    private UserListBean bean;
    /**
     * Rows shown in the list. The list is changed in place and the same object is handed to the
     * adapter, so every change is followed by notifyDataSetChanged.
     */
    private List<UserListBean.UserList.UserListDetail> mList = new ArrayList<UserListBean.UserList.UserListDetail>();
    @ViewInject(R.id.normal_user_listview)
    private PullToRefreshListView mListView;
    private UserManageItemAdapter adapter;
    /**
     * The 1-based page sent as currentPage. It is reset to 1 in init and on pull-down, raised on
     * pull-up, and lowered again when that page fails or comes back empty.
     */
    private int currentPage;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loading;
    @ViewInject(R.id.normal_user_nomore)
    private TextView nomore;
    /**
     * Direction of the last pull. isDown makes a successful reply replace the rows instead of
     * appending them, and isUp lets a failed or empty reply step currentPage back. init does not
     * reset them, so they keep the last pull's values across onResume.
     */
    private boolean isDown = false, isUp = false;
    @ViewInject(R.id.normal_user_nodata_rl)
    private RelativeLayout nodata;
    /**
     * Read from the host activity's intent in init, and 0 when the extra is absent.
     */
    private int select_userid_key;
    private int is_customer;
    /**
     * Result code the host activity receives when a row is picked, together with user_id and
     * user_name extras.
     */
    public static final int RESULT_CODE=3;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_normal_user, container, false);
        // Fills the @ViewInject fields from rootView. loading, mListView, nomore and nodata are
        // null until this runs, so it must come before the loading view is used below.
        ViewUtils.inject(this, rootView);
        CustomGifView loadingGif = (CustomGifView) loading.findViewById(R.id.home_loading_gif);
        loadingGif.setMovieResource(R.drawable.loading_gif);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment whose user-visible hint is false fetches nothing on resume.
        if (getUserVisibleHint()) {
            // init runs on every resume. It resets the page to 1, rereads uid and token and sets
            // the refresh listener again.
            init();
            if (NetworkUtils.isNetworkAvailable(context)) {
                // Rows are cleared before the first-page request, so the reply fills an empty list
                // whatever the last pull direction was.
                mList.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                getData();
            } else {
                Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void init() {
        currentPage = 1;
        select_userid_key= getActivity().getIntent().getIntExtra("select_userid",0);
        is_customer= getActivity().getIntent().getIntExtra("is_customer",0);
        // uid and token fall back to empty strings when nothing is stored. Both go into every
        // request and into its signature.
        uid = (String) PrefsUtils.getValue(context, "uid", "");
        token = (String) PrefsUtils.getValue(context, "token", "");
        AppUtils.setupPullToRefresh(mListView, context);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isDown = true;
                isUp = false;
                if (NetworkUtils.isNetworkAvailable(context)) {
                    currentPage = 1;
                    getData();
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                // The refresh indicator is closed after 1300 ms whether or not the request has
                // finished, and also when the network check failed.
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListView.onRefreshComplete();
                    }
                }, 1300);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                isDown = false;
                isUp = true;
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // The page is advanced before the request, and the callbacks undo this if the
                    // page fails or is empty. For example, 2 becomes 3 and then goes back to 2.
                    currentPage++;
                    getData();
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mListView.onRefreshComplete();
                    }
                }, 1300);
            }
        });
    }

    /**
     * 拿到客户数据
     */
    private void getData() {
        // Each call posts one page of the user list. The body parameters and the signing map carry
        // the same keys and values, so any new parameter must be added to both, or the signature
        // no longer covers what is sent.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Map<String, String> map = new HashMap<String, String>();
        params.addBodyParameter(RequestParams2.deviceKey, String.valueOf(1));
        params.addBodyParameter(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
        params.addBodyParameter(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
        params.addBodyParameter(RequestParams2.appTypeKey, "0");
        params.addBodyParameter(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
        params.addBodyParameter(RequestParams2.uidKey, uid);
        params.addBodyParameter(RequestParams2.tokenKey, token);
        params.addBodyParameter(RequestParams2.phoneCodeKey, "86");
        params.addBodyParameter("isAddDevice", "5");
        params.addBodyParameter("userlevel", String.valueOf(3));
        params.addBodyParameter("currentPage", String.valueOf(currentPage));
        map.put(RequestParams2.deviceKey, String.valueOf(1));
        map.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
        map.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
        map.put(RequestParams2.appTypeKey, "0");
        map.put(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
        map.put(RequestParams2.tokenKey, token);
        map.put(RequestParams2.uidKey, uid);
        map.put(RequestParams2.phoneCodeKey, "86");
        map.put("isAddDevice", "5");
        map.put("userlevel", String.valueOf(3));
        map.put("currentPage", String.valueOf(currentPage));
        // The signature is the md5 of the map's query string with the salt appended, and it is
        // added to the body last, so it is not part of its own input.
        String signature = AppUtils.md5(AppUtils.buildQueryString(map) + RequestParams2.signingSalt);
        params.addBodyParameter(RequestParams2.signatureKey, signature);
        httpUtils.send(HttpRequest.HttpMethod.POST, ApiEndpoints.backupBaseUrl + ApiEndpoints.userList, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // The page raised by pull-up is rolled back before the context check, so
                // currentPage stays right even after detach. For example, a failed page 3 returns
                // to 2, and the next pull-up asks for 3 again.
                if (isUp && currentPage > 1) {
                    currentPage--;
                }
                if (context == null) {
                    return;
                }
                Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (context == null) {
                    return;
                }
                loading.setVisibility(View.GONE);
                // The reply is parsed first as the common envelope to check its code, and only 0
                // and 404 go on. Other codes show msg when present and return without touching the
                // list, leaving the delayed onRefreshComplete to close the indicator.
                CommonRespBean respBean = JSON.parseObject(responseInfo.result, CommonRespBean.class);
                if (respBean == null) {
                    return;
                }
                if (respBean.code != 0 && respBean.code != 404) {
                    if (!TextUtils.isEmpty(respBean.msg)) {
                        Toast.makeText(getActivity(), respBean.msg, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }

                // The reply is parsed again as UserListBean for the rows. With code 0 it must
                // carry data.list, which is read without a null check.
                bean = JSON.parseObject(responseInfo.result, UserListBean.class);
                if (bean.code == 0) {
                    // Pull-down replaces the rows with page 1; otherwise the page is appended.
                    // After a pull-up from page 1, for example, the list holds pages 1 and 2.
                    if (isDown) {
                        mList.clear();
                    }
                    if (bean.data.list.size() > 0) {
                        mListView.setVisibility(View.VISIBLE);
                        nodata.setVisibility(View.GONE);
                        mList.addAll(bean.data.list);
                        // The adapter is created once and bound to mList, and later pages only
                        // notify it. onDetach clears it, so the first non-empty load after that
                        // creates and sets a new one.
                        if (adapter == null) {
                            adapter = new UserManageItemAdapter(context, mList);
                            mListView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // These listeners are set again on every non-empty page, and each one
                        // replaces the last. Picking a row returns its id and username to the host
                        // activity with RESULT_CODE and finishes it.
                        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Intent data=new Intent();
                                // position is one past the mList index, since the code subtracts
                                // one; position 1 reads mList.get(0).
                                data.putExtra("user_id",mList.get(position-1).id);
                                data.putExtra("user_name",mList.get(position-1).username);
                                getActivity().setResult(RESULT_CODE,data);
                                getActivity().finish();

                            }
                        });
                        // The long-click listener goes on the inner ListView from
                        // getRefreshableView, and it passes the mList index, position minus one,
                        // to showDeleteDialog.
                        mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                            @Override
                            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                                showDeleteDialog(position - 1);
                                return true;
                            }
                        });
                    } else {
                        // An empty later page keeps the rows already shown, steps the page number
                        // back and reports no more data. An empty first page shows the empty view.
                        if (isUp && currentPage > 1) {
                            currentPage--;
                            Toast.makeText(context, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                        } else {
                            mListView.setVisibility(View.GONE);
                            nodata.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (bean.code == 404) {
                    Toast.makeText(context, bean.msg, Toast.LENGTH_SHORT).show();
                    PrefsUtils.putValue(context, "mobile", "");
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    Toast.makeText(context, bean.msg, Toast.LENGTH_SHORT).show();
                }
                // Closes the refresh indicator for every path past the early returns: code 0, code
                // 404 and other codes from UserListBean.
                mListView.onRefreshComplete();
            }
        });
    }

    /**
     * Deletes by server id. The row with that id is dropped once the server reports success.
     */
    private void delUser(final int user_id) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Map<String, String> map = new HashMap<String, String>();
        params.addBodyParameter(RequestParams2.deviceKey, String.valueOf(1));
        params.addBodyParameter(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
        params.addBodyParameter(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
        params.addBodyParameter(RequestParams2.appTypeKey, "0");
        params.addBodyParameter(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
        params.addBodyParameter(RequestParams2.uidKey, uid);
        params.addBodyParameter(RequestParams2.tokenKey, token);
        params.addBodyParameter(RequestParams2.phoneCodeKey, "86");
        params.addBodyParameter("id", String.valueOf(user_id));
        map.put(RequestParams2.deviceKey, String.valueOf(1));
        map.put(RequestParams2.versionKey, DeviceInfoUtils.getVersionName(context));
        map.put(RequestParams2.uniqueIdKey, AppUtils.getUniqueId(context));
        map.put(RequestParams2.appTypeKey, "0");
        map.put(RequestParams2.languageKey, AppUtils.getLanguageCode(context));
        map.put(RequestParams2.tokenKey, token);
        map.put(RequestParams2.uidKey, uid);
        map.put(RequestParams2.phoneCodeKey, "86");
        map.put("id", String.valueOf(user_id));
        // Signed the same way as getData, with id taking the place of the paging fields in both
        // the body and the map.
        String signature = AppUtils.md5(AppUtils.buildQueryString(map) + RequestParams2.signingSalt);
        params.addBodyParameter(RequestParams2.signatureKey, signature);
        httpUtils.send(HttpRequest.HttpMethod.POST, ApiEndpoints.backupBaseUrl + ApiEndpoints.userDelete, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // On failure the list is left as it was.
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
                // This local bean hides the UserListBean field of the same name inside this
                // callback.
                CommonRespBean bean = JSON.parseObject(responseInfo.result, CommonRespBean.class);
                if (bean == null) {
                    return;
                }
                if (bean.code == 0) {
                    // The row is removed only after code 0, so a failed delete leaves the list as
                    // it was. It is looked up by id, since the list may have been reloaded.
                    for (int i = 0; i < mList.size(); i++) {
                        if (mList.get(i).id == user_id) {
                            mList.remove(i);
                            break;
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    Toast.makeText(context, R.string.delete_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, bean.msg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Sets up a ConfirmDialog without a title. The id is read from mList when the positive button
     * is clicked, not when the dialog is built, so position must still index the intended row at
     * that moment.
     */
    private void showDeleteDialog(final int position) {
        final ConfirmDialog ad = new ConfirmDialog(getActivity());
        ad.setTitleVisibility(View.GONE);
        ad.setMessage(context.getString(R.string.is_delete));
        ad.setPositiveButton(context.getString(R.string.sure), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ad.dismiss();
                delUser(mList.get(position).id);
            }
        });
        ad.setNegativeButton(context.getString(R.string.cancle), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ad.dismiss();
            }

        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing context makes pending HTTP callbacks return early. Clearing adapter makes the
        // next non-empty load create and set a new one.
        context = null;
        adapter = null;
    }
}
