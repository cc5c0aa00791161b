/*
 * Shows a paged, pull-to-refresh list of contacts for one potential customer, whose id comes from
 * the host activity's intent. Each time the fragment resumes it resets to page 1, clears the list
 * and, if the network is up, requests that page. loadContacts posts the page request and
 * handleContactsResponse merges the result into contactsList, which is shared with the adapter.
 * Pull-down reloads page 1 and replaces the list, pull-up requests the next page and appends to
 * it, and a long press offers deletion. A server code of 404 sends the user to the login screen.
 */
package com.fentevik.iot_device.fragment.potential;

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

public class PotentialContactsFragment extends Fragment {
    @ViewInject(R.id.customer_contacts_lv)
    private PullToRefreshListView listView;
    @ViewInject(R.id.customer_contacts_nodata_rl)
    private RelativeLayout noDataLayout;
    /**
     * 上拉加载标志
     */
    protected boolean isPullUp;
    /**
     * 下拉加载标志
     */
    protected boolean isPullDown;
    /**
     * 当前页数
     */
    public int page = 1;
    /**
     * Set in onAttach and cleared in onDetach; every network check, toast and request in this
     * class relies on it being non-null.
     */
    private Context context;
    private String token;
    private String userId;
    /**
     * Read from the host activity's intent, defaulting to 0 when absent, and sent as the "cid"
     * parameter of every page request.
     */
    private int potentialId;
    private ContactsBean contactsBean;
    /**
     * Backing list shared by reference with the adapter: the resume path and the retry button
     * clear it, pull-down results replace it, pull-up results are appended, and deletes remove
     * entries by index.
     */
    private List<ContactsBean.ContactsList.ContactsInfo> contactsList = new ArrayList<>();
    private ContactsAdapter contactsAdapter;
    /**
     * loading动画
     */
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    private RequestManager requestManager;
    /**
     * 无网络连接
     */
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Captured here because initViews, which runs from onCreateView, needs the context before
        // any view exists.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View customerNew = inflater.inflate(R.layout.fragment_potential_contacts, container, false);
        // Injection must run before the next line, because loadingLayout and the other annotated
        // views stay null until it binds them from the inflated layout.
        ViewUtils.inject(this, customerNew);
        ((CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif)).setMovieResource(R.drawable.loading_gif);
        initViews();
        return customerNew;
    }

    /**
     * Chooses between starting a load, with the loading animation shown, and showing the
     * no-network layout without sending any request.
     */
    private void refreshLayout() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            noNetLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            loadContacts();
        } else {
            loadingLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PotentialContactsFragment");
        // Every resume starts again from page 1 with an empty list and no adapter, so returning
        // from the detail screen shows fresh data rather than pages appended twice.
        page = 1;
        listView.setAdapter(null);
        contactsList.clear();
        refreshLayout();

    }


    private void initViews() {
        userId = (String) PrefsUtils.getValue(context, "uid", "");
        token = (String) PrefsUtils.getValue(context, "token", "");
        // Same extra that the message fragment reads, so both tabs describe the same customer.
        potentialId = getActivity().getIntent().getIntExtra("potential_id", 0);
        if (requestManager == null) {
            requestManager = Glide.with(context);
        }
        AppUtils.setupPullToRefresh(listView, context);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // These flags tell handleContactsResponse whether to replace or append, and tell
                // the error paths whether to roll the page number back.
                isPullDown = true;
                isPullUp = false;
                if (NetworkUtils.isNetworkAvailable(context)) {
                    page = 1;
                    loadContacts();
                } else {
                    Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                // The refresh indicator is closed after a fixed 1300 ms whether or not the request
                // has finished or even been sent.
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
                isPullUp = true;
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // The page is advanced before the request; if it fails, the error callback or
                    // handleContactsResponse decrements it again, so the next pull-up asks for the
                    // same page.
                    page++;
                    loadContacts();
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
     * Sends the current potentialId and page number; the result is handled on the callback, which
     * hides the loading animation first in both outcomes.
     */
    private void loadContacts() {
        HashMap<String, String> map = new HashMap<>();
        map.put("cid", String.valueOf(potentialId));
        map.put("page", String.valueOf(page));

        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.baseUrl + ApiEndpoints.contactsList, map, 0,
                new HttpCallBackListener2() {
                    @Override
                    public void success(int code, String result) {
                        loadingLayout.setVisibility(View.GONE);
                        handleContactsResponse(result);
                    }

                    @Override
                    public void error(HttpException e) {
                        loadingLayout.setVisibility(View.GONE);
                        // Undoes the pull-up increment: after page 2 is loaded, a failed pull-up
                        // to 3 returns page to 2. A pull-down or the first page is never
                        // decremented.
                        if (isPullUp && page > 1) {
                            page--;
                        }
                        // An exception code of 0 is treated as no connection and swaps the list
                        // for the no-network layout; any other code only shows a toast and keeps
                        // the list visible.
                        if (e.getExceptionCode() == 0) {
                            listView.setVisibility(View.GONE);
                            noNetLayout.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * The response is parsed twice, first as the common envelope to read code and msg, then in
     * full as ContactsBean only when code is 0.
     */
    protected void handleContactsResponse(String result) {
        CommonRespBean commonRespBean = JSON.parseObject(result,
                CommonRespBean.class);
        if (commonRespBean.code == 0) {
            contactsBean = JSON.parseObject(result, ContactsBean.class);
            // Only a pull-down replaces the list; after a resume or a retry the list is already
            // empty, so appending gives the same result.
            if (isPullDown) {
                contactsList.clear();
            }

            contactsList.addAll(contactsBean.data.list);

            if (contactsList.size() > 0) {
                noDataLayout.setVisibility(View.GONE);
                // A new adapter is made only after onResume or onPause has cleared it; later pages
                // reuse it and just notify, because it holds contactsList itself.
                if (contactsAdapter == null) {
                    contactsAdapter = new ContactsAdapter(context, contactsList);
                    listView.setAdapter(contactsAdapter);
                } else {
                    contactsAdapter.notifyDataSetChanged();
                }
                listView.setVisibility(View.VISIBLE);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent ii = new Intent(context, ContactsDetailActivity.class);
                        // List positions are offset by one from contactsList, so position 1 is
                        // index 0; the same shift is applied for long presses.
                        ii.putExtra("contacts_id", contactsList.get(position - 1).id);
                        startActivity(ii);
                    }
                });

                //长按删除数据
                listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {
                        // Returning true consumes the long press, so a normal click is not also
                        // fired for the same item.
                        showDeleteDialog(position - 1);
                        return true;
                    }
                });
            } else {
                listView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            }
        } else if (commonRespBean.code == 404) {
            // A 404 code is handled as a lost session: the stored mobile value is cleared, the
            // login screen is opened and the host activity finished.
            Toast.makeText(context, commonRespBean.msg, Toast.LENGTH_SHORT).show();
            PrefsUtils.putValue(context, "mobile", "");
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else {
            // Same page rollback as the network error path, applied when the server answers with
            // any code other than 0 or 404.
            if (isPullUp && page > 1) {
                page--;
            }
            Toast.makeText(context, commonRespBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 提示
     */
    private void showDeleteDialog(final int position) {
        // Takes an index into contactsList, already corrected for the list's one-position offset.
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setTitleVisibility(8);
        dialog.setMessage(context.getResources().getString(R.string.confirm_delete));
        dialog.setPositiveButton(context.getResources().getString(R.string.sure),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The id is read when the user confirms, from the list as it is at that
                        // moment.
                        deleteContact(contactsList.get(position).id, position);
                    }
                }
        );
        dialog.setNegativeButton(context.getResources().getString(R.string.cancle),
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }
        );
    }

    /**
     * 删除已联系数据
     */

    private void deleteContact(int id, final int position) {
        // Sends only the contact's id. The list entry is removed only after the server returns
        // code 0, so a failure leaves the list unchanged.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        HttpHelper.postRequestWithCallback2(context, ApiEndpoints.baseUrl + ApiEndpoints.contactsDelete, params, 1,
                new HttpCallBackListener2() {
                    @Override
                    public void success(int code, String result) {
                        CommonRespBean dbr = JSON.parseObject(result, CommonRespBean.class);
                        if (dbr.code == 0) {
                            // Removes by index, so position must still match the list as it was
                            // when the dialog opened.
                            contactsList.remove(position);
                            if (contactsList.size() != 0) {
                                contactsAdapter.update(contactsList);
                            } else {
                                listView.setVisibility(View.GONE);
                                // When the last contact is deleted, the no-data layout replaces
                                // the list and any no-network layout is hidden.
                                if (noNetLayout.getVisibility() == View.VISIBLE) {
                                    noNetLayout.setVisibility(View.GONE);
                                }
                                noDataLayout.setVisibility(View.VISIBLE);
                            }
                            Toast.makeText(context, R.string.delete_success, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, dbr.msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void error(HttpException e) {
                        Toast.makeText(context, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                    }
                });
    }


    @Override
    public void onPause() {
        super.onPause();
        // Dropping the adapter here means the next successful load after onResume builds a new one
        // and attaches it to the list view.
        contactsAdapter = null;
        MobclickAgent.onPageEnd("PotentialContactsFragment");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no activity reference after it is detached.
        context = null;
    }

    @OnClick(R.id.net_try)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.net_try://重新加载网络
                // Retry restarts from page 1 with an empty list, as onResume does, before checking
                // the network again.
                page = 1;
                contactsList.clear();
                refreshLayout();
                break;
        }
    }

}
