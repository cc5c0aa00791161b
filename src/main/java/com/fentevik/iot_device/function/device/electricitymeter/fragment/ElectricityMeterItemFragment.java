/*
 * Shows one paged list of electricity meters, filtered by a status code and an optional cid,
 * fetched by POST from the electricity/list endpoint and parsed with fastjson. initData, a
 * pull-to-refresh or refreshData starts at page 1, and load-more advances currentPage. Each
 * response replaces, appends to or leaves the adapter's rows, then resetLayoutState switches
 * between the list and a no-data or network-error panel. The server's total count is kept in
 * totalNums and reported to the listener given at creation whenever the fragment is user-visible.
 * Tapping a row opens the detail screen, and a long press builds a confirmation dialog whose
 * positive button sends a delete request that broadcasts the removed id.
 */
package com.fentevik.iot_device.function.device.electricitymeter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.adapter.airdevice.AirItemAdapter;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.fragment.BaseFragment;
import com.fentevik.iot_device.function.device.electricitymeter.activity.ElectricityDetailActivity;
import com.fentevik.iot_device.adapter.station.ElectricitySelectAdapter;
import com.fentevik.iot_device.function.device.electricitymeter.bean.ElectricityMeterSectionsPagerBean;
import com.fentevik.iot_device.function.device.electricitymeter.bean.resp.ElectricityRespBean;
import com.fentevik.iot_device.function.device.electricitymeter.listener.OnItemFragmentFinishLoadListener;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomGifView;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.FalsifyFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ElectricityMeterItemFragment extends BaseFragment implements View.OnClickListener {
    @ViewInject(R.id.list_nodata_rl)
    RelativeLayout list_nodata_rl;
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout mRefreshLayout;
    @ViewInject(R.id.ptrlistview)
    private ListView mListView;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loading;
    /**
     * Set to true in every response path (success, error and failure), so it turns true once any
     * request has finished.
     */
    public boolean isLoadOver;
    private ElectricitySelectAdapter mAdapter;
    /**
     * One-based page number sent to the server; it is raised before a load-more request and rolled
     * back when that request errors or fails.
     */
    private int currentPage;
    /**
     * Set by whichever gesture fired the last request; the response callbacks read isDown to
     * choose between finishRefresh and finishLoadmore.
     */
    private boolean isDown;
    private String uid;
    private String token;
    @ViewInject(R.id.air_nodata_iv)
    ImageView iv_no_data;
    @ViewInject(R.id.tv_no_data)
    TextView tv_no_data;
    @ViewInject(R.id.tv_add)
    TextView tv_add;
    private boolean isUp;
    /**
     * Marks that initData has run its first load, which arms the page-session calls in onResume
     * and onPause.
     */
    private boolean pageStarted;
    /**
     * Server-side total from the last successful response; deleteItemById also lowers it by one
     * per removed row.
     */
    private int totalNums;
    /**
     * Sent to the server as the status parameter; it stays 0 when newInstance gets no bean.
     */
    private int mType;
    private String mCid;
    private String mTitle;
    private OnItemFragmentFinishLoadListener listener;
    protected AirItemAdapter adapter;
    /**
     * Single footer instance; every add is guarded by a footer-count check, so it is attached at
     * most once.
     */
    private View no_more_data_view;

    public int getTotalNums() {
        return totalNums;
    }

    /**
     * Copies title, cid and type from the serialized bean under "bundleBean"; the title is passed
     * to setTitle only when non-empty, but mTitle is always copied. A null bundle or bean leaves
     * cid null, so no cid parameter is sent.
     */
    public static BaseFragment newInstance(Bundle b, OnItemFragmentFinishLoadListener listener) {
        ElectricityMeterItemFragment electricityItemFragment = new ElectricityMeterItemFragment();
        if (b != null) {
            ElectricityMeterSectionsPagerBean bean = (ElectricityMeterSectionsPagerBean) b.getSerializable("bundleBean");
            if (bean != null) {
                if (!TextUtils.isEmpty(bean.title)) {
                    electricityItemFragment.setTitle(bean.title);
                }
                electricityItemFragment.mTitle = bean.title;
                electricityItemFragment.mCid = bean.cid;
                electricityItemFragment.mType = bean.type;
            }
        }
        electricityItemFragment.listener = listener;
        return electricityItemFragment;
    }

    @Override
    public void initVariables(Bundle bundle) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        setForceLoad(true);
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected void setDefaultFragmentTitle(String title) {
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_electricitymeter, container, false);
        // Injection must come before setListView, which uses the injected mRefreshLayout and
        // mListView; without it those fields are null.
        ViewUtils.inject(this, mRootView);
        setListView(mListView);
        return mRootView;
    }

    private void setListView(final ListView mListView) {
        // 设置 Header 为 经典样式
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        // 设置 Footer 为 FalsifyFooter
        mRefreshLayout.setRefreshFooter(new FalsifyFooter(getContext()));
        mRefreshLayout.setEnableAutoLoadmore(true);
        // Pull-down always restarts from page 1, so the page-1 branch of the success callback
        // replaces the adapter rows.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                isDown = true;
                isUp = false;
                currentPage = 1;
                if (list_nodata_rl.getVisibility() == View.VISIBLE) {
                    list_nodata_rl.setVisibility(View.GONE);
                }
                getDatas();
                // Scheduled regardless of the response, so the indicator closes after 1.3 seconds
                // even if no callback ever arrives.
                mListView.postDelayed(new Runnable() {
                    @Override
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
                // Raised before the request; error and failure lower it again, so a retry asks for
                // the same page.
                currentPage++;
                getDatas();
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.finishLoadmore();
                    }
                }, 1300);
            }
        });
        no_more_data_view = LayoutInflater.from(getContext()).inflate(R.layout.view_no_more_data, null);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The no-more-data footer sits at position equal to the row count, because no
                // header views are added, so this check keeps footer taps from indexing past the
                // list.
                if (position != mAdapter.getLists().size()) {
                    Intent intent = new Intent(getContext(), ElectricityDetailActivity.class);
                    intent.putExtra("id", mAdapter.getLists().get(position - 0).id);
                    intent.putExtra("sn", mAdapter.getLists().get(position - 0).sn);
                    intent.putExtra("device_name", mAdapter.getLists().get(position - 0).p_name);
                    intent.putExtra("user_name", mAdapter.getLists().get(position - 0).user_name);
                    intent.putExtra("from", 1);//从列表进入
                    startActivity(intent);
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position != mAdapter.getLists().size()) {
                    //长按删除设备
                    showDeleteDialog(position);
                }

                // Returning true consumes the long press, so the item click listener does not also
                // fire and open the detail screen.
                return true;

            }
        });
    }

    @Override
    protected void initData() {
        // A fragment that already has a nonzero count only reports it again instead of reloading.
        // A count of 0 (first entry, or an earlier empty result) triggers a full page-1 load with
        // the loading animation.
        if (totalNums != 0) {
            listener.onItemFragmentFinishLoadListener(totalNums);
        } else {
            ((CustomGifView) loading.findViewById(R.id.home_loading_gif)).setMovieResource(R.drawable.loading_gif);
            currentPage = 1;
            uid = (String) PrefsUtils.getValue(getContext(), "uid", "");
            token = (String) PrefsUtils.getValue(getContext(), "token", "");
            // Before the first onResume the session is left to onResume to open.
            if (!pageStarted) {
                pageStarted = true;
                if (isResumed()) {
                    MobclickAgent.onPageStart("ElectricityMeterItemFragment");
                }
            }
            getDatas();
        }

    }

    @Override
    @OnClick({R.id.tv_add})
    public void onClick(View view) {
        switch (view.getId()) {
            // tv_add is the retry button shown by the network-error state, so a tap repeats the
            // request for the current page.
            case R.id.tv_add:
                getDatas();
                break;

        }
    }

    private void getDatas() {
        Map<String, String> params = new HashMap<>();
        // Only status and currentPage are always sent; cid is added only when non-empty, so a null
        // or empty cid requests the unfiltered list.
        params.put("status", String.valueOf(mType));
        params.put("currentPage", String.valueOf(currentPage));
        if (!TextUtils.isEmpty(mCid)) {
            params.put("cid", mCid);
        }
        HttpHelper.postRequestWithTag(getContext(), "getElectricityList", ApiEndpoints.backupBaseUrl + "electricity/list?", params, 1, new HttpCallBackListener() {
            @Override
            public void success(int code, String response) {
                isLoadOver = true;
                loading.setVisibility(View.GONE);
                // If parsing yields no bean or no data, totalNums keeps its previous value.
                ElectricityRespBean bean = JSON.parseObject(response, ElectricityRespBean.class);
                if (bean != null && bean.data != null) {
                    totalNums = bean.data.count;
                }
                // The count decides paging: a count of 25 enables load-more, while a count of 8
                // disables it and adds the no-more-data footer at once.
                if (totalNums > 10) {
                    mRefreshLayout.setEnableLoadmore(true);
                } else {
                    mRefreshLayout.setEnableLoadmore(false);
                    if (mListView.getFooterViewsCount() == 0) {
                        mListView.addFooterView(no_more_data_view);
                    }
                }
                if (bean == null || bean.data == null || bean.data.list == null || bean.data.list.size() == 0) {
                    // An empty first page switches to the no-data panel and returns early; the
                    // refresh indicator is then closed only by the delay scheduled in the gesture
                    // listener.
                    if (currentPage == 1) {
                        state = 1;
                        resetLayoutState();
                        return;
                    } else {
                        // An empty later page means the end was reached, so load-more is closed
                        // and turned off and the footer marks the end.
                        if (isUp && currentPage > 1) {
                            if (mListView.getFooterViewsCount() == 0) {
                                mListView.addFooterView(no_more_data_view);
                            }
                            mRefreshLayout.finishLoadmore();
                            mRefreshLayout.setEnableLoadmore(false);
                        }
                    }
                }
                // Reached for non-empty pages and for empty later pages, so the rows already shown
                // stay visible.
                state = 0;
                resetLayoutState();
                if (bean == null || bean.data == null || bean.data.list == null || bean.data.list.size() == 0) {
                    mListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isDown) {
                                mRefreshLayout.finishRefresh();
                            } else {
                                mRefreshLayout.finishLoadmore();
                            }
                        }
                    }, 1300);
                    return;
                }
                // The first successful non-empty response creates the adapter with its list,
                // whatever the page number.
                if (mAdapter == null) {
                    mAdapter = new ElectricitySelectAdapter(getContext(), bean.data.list);
                    mListView.setAdapter(mAdapter);
                } else {
                    if (currentPage == 1) {
                        mAdapter.update(bean.data.list);
                        mRefreshLayout.finishRefresh();
                        // After a pull-down with more than 10 items in total, the footer added by
                        // an earlier small or final result is removed so load-more can page again.
                        if (isDown && mListView.getFooterViewsCount() > 0 && bean.data.count > 10) {
                            mListView.removeFooterView(no_more_data_view);

                        }
                    } else {
                        // Later pages are appended to the adapter's own list and redrawn in place.
                        mAdapter.getLists().addAll(bean.data.list);
                        mAdapter.notifyDataSetChanged();
                        mRefreshLayout.finishLoadmore();
                    }
                }
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isDown) {
                            mRefreshLayout.finishRefresh();
                        } else {
                            mRefreshLayout.finishLoadmore();
                        }
                    }
                }, 1300);
            }

            @Override
            public void error(int errorCode) {
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isDown) {
                            mRefreshLayout.finishRefresh();
                        } else {
                            mRefreshLayout.finishLoadmore();
                        }
                    }
                }, 1300);
                loading.setVisibility(View.GONE);
                isLoadOver = true;
                // The error panel is shown only when no rows are displayed; with rows on screen
                // the list stays and only the page rollback happens.
                if (mAdapter == null || mAdapter.getLists() == null || mAdapter.getLists().size() == 0) {
                    state = 1;
                    resetLayoutState();
                }

                // For example, a load-more that raised the page from 2 to 3 and then errored sets
                // it back to 2.
                if (currentPage != 1) {
                    currentPage--;
                }

            }

            @Override
            public void failure() {
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isDown) {
                            mRefreshLayout.finishRefresh();
                        } else {
                            mRefreshLayout.finishLoadmore();
                        }
                    }
                }, 1300);
                loading.setVisibility(View.GONE);
                isLoadOver = true;
                // Same handling as error, but it shows the network-error panel (state 2) with a
                // retry button instead of the no-data panel.
                if (mAdapter == null || mAdapter.getLists() == null || mAdapter.getLists().size() == 0) {
                    state = 2;
                    resetLayoutState();
                }

                if (currentPage != 1) {
                    currentPage--;
                }
            }
        });
    }

    // state: 0 正常 ，1 没有数据 ，2 加载出错
    private void resetLayoutState() {
        // Each branch toggles the list against the shared empty panel, and each reports totalNums
        // to the listener only while the fragment is user-visible and a listener is set.
        switch (state) {
            case 0:
                list_nodata_rl.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                if (getUserVisibleHint() && listener != null) {
                    listener.onItemFragmentFinishLoadListener(totalNums);
                }
                break;
            case 1:
                mListView.setVisibility(View.GONE);
                list_nodata_rl.setVisibility(View.VISIBLE);
                iv_no_data.setImageResource(R.mipmap.icon_no_order_data);
                String noData = getContext().getResources().getString(R.string.no_data);
                tv_no_data.setText(noData);
                // The retry button is hidden for an empty result and shown only in the error state
                // below.
                tv_add.setVisibility(View.GONE);
                if (getUserVisibleHint() && listener != null) {
                    listener.onItemFragmentFinishLoadListener(totalNums);
                }
                break;
            case 2:
                mListView.setVisibility(View.GONE);
                list_nodata_rl.setVisibility(View.VISIBLE);
                iv_no_data.setImageResource(R.mipmap.icon_no_net);
                String errorString = getContext().getResources().getString(R.string.net_wrong);
                tv_no_data.setText(errorString);
                String aging = getContext().getResources().getString(R.string.load_aging);
                tv_add.setText(aging);
                tv_add.setVisibility(View.VISIBLE);
                if (getUserVisibleHint() && listener != null) {
                    listener.onItemFragmentFinishLoadListener(totalNums);
                }
                break;
        }
    }

    /**
     * The positive button deletes the row at the position captured at long-press time, reading its
     * id from the adapter when clicked; the negative button only dismisses.
     */
    private void showDeleteDialog(final int position) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
        confirmDialog.setTitleVisibility(View.GONE);
        String confirm_delete = getContext().getResources().getString(R.string.confirm_delete);
        confirmDialog.setMessage(confirm_delete);
        String sure = getContext().getResources().getString(R.string.sure);
        confirmDialog.setPositiveButton(sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                delDevice(mAdapter.getLists().get(position).id);
            }
        });
        String cancle = getContext().getResources().getString(R.string.cancle);
        confirmDialog.setNegativeButton(cancle, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();

            }
        });
    }

    /**
     * On success it shows a toast and broadcasts the deleted id; the visible list is not changed
     * here, and error and failure do nothing.
     */
    private void delDevice(final String id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        HttpHelper.postRequestWithTag(getContext(), "deleteElectricityById",
                ApiEndpoints.backupBaseUrl + "electricity/delete?", params, 1, new HttpCallBackListener() {
                    @Override
                    public void success(int code, String response) {
                        Toast.makeText(getContext(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(BroadcastActions.deleteElectricityItemAction);
                        intent.putExtra("id", id);
                        getActivity().sendBroadcast(intent);

                    }

                    @Override
                    public void error(int errorCode) {

                    }

                    @Override
                    public void failure() {

                    }
                });
    }

    @Override
    public void onPause() {
        // This ends the session only when pageStarted is set, matching the starts made in initData
        // and onResume.
        super.onPause();
        // This closes the page session that initData or onResume opens with onPageStart.
        if (pageStarted) {
            MobclickAgent.onPageEnd("ElectricityMeterItemFragment");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After the first load this reopens the session closed by onPause, so starts and ends stay
        // paired across pause and resume.
        if (pageStarted) {
            MobclickAgent.onPageStart("ElectricityMeterItemFragment");
        }
    }

    /**
     * Switches the cid filter and reloads page 1; isDown and isUp keep the values from the last
     * gesture, so the callbacks close whichever indicator that gesture opened.
     */
    public void refreshData(String id) {
        currentPage = 1;
        this.mCid = id;
        getDatas();

    }

    public void refreshFirstData(String id) {
        this.mCid = id;
        currentPage = 1;
        getDatas();

    }

    /**
     * Removes the first row whose id matches, then lowers totalNums and resets the layout. An id
     * with no match, or an empty or missing adapter, changes nothing.
     */
    public void deleteItemById(String id) {
        if (mAdapter == null || mAdapter.getLists() == null || mAdapter.getLists().size() == 0)
            return;
        int position = -1;
        for (int i = 0; i < mAdapter.getLists().size(); i++) {
            if (mAdapter.getLists().get(i).id.equals(id)) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            mAdapter.getLists().remove(position);
            mAdapter.notifyDataSetChanged();
            // For example, deleting the last of 1 item drops totalNums to 0 and switches to the
            // no-data panel, while 5 becomes 4 and keeps the list.
            totalNums = totalNums - 1;
            if (totalNums == 0) {
                state = 1;
                resetLayoutState();
            } else {
                state = 0;
                resetLayoutState();
            }
        }
    }


}
