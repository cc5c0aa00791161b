/*
 * Shows one tab of dryer devices as a paged list, fetched from the compressor-list endpoint with
 * device_type 6 and filtered by the status and optional cid that newInstance copies from the
 * bundle. Pull-down refresh resets currentPage to 1 and pull-up load-more increments it, and both
 * call getDatas. Its callback either replaces or appends rows, or switches to an empty or
 * network-error panel through resetLayoutState. The server's total is kept in totalNums and
 * reported to the listener for display. A confirmed delete broadcasts the device id, and
 * deleteItemById removes a matching row when called with that id.
 */
package com.fentevik.iot_device.function.device.drymeter.fragment;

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
import com.fentevik.iot_device.bean.airdevice.AirListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.fragment.BaseFragment;
import com.fentevik.iot_device.function.device.drymeter.activity.DryerDetailActivity;
import com.fentevik.iot_device.function.device.drymeter.adapter.DryerItemAdapter;
import com.fentevik.iot_device.function.device.electricitymeter.bean.ElectricityMeterSectionsPagerBean;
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

/**
 * Each instance keeps its own page cursor and filter values, so it has to be built through
 * newInstance: getDatas sends mStatus, and initData calls the listener without a null check once a
 * total exists.
 */
public class DryerMeterItemFragment extends BaseFragment implements View.OnClickListener {


    @ViewInject(R.id.air_nodata_iv)
    ImageView iv_no_data;
    @ViewInject(R.id.tv_no_data)
    TextView tv_no_data;
    @ViewInject(R.id.tv_add)
    TextView tv_add;
    /**
     * Shared panel for both the empty and the network-error case; resetLayoutState swaps its image
     * and text and shows tv_add only for the error case.
     */
    @ViewInject(R.id.list_nodata_rl)
    RelativeLayout list_nodata_rl;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loading;
    @ViewInject(R.id.ptrlistview)
    private ListView mListView;
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout mRefreshLayout;
    private DryerItemAdapter mAdapter;
    private String uid;
    private String token;
    private String mTitle;
    private String mCid;
    private String mStatus;
    /**
     * The page cursor is 1-based. Load-more increments it before the request, and error and
     * failure step it back, so a failed page is asked for again on the next pull.
     */
    private int currentPage;

    /**
     * Holds the last total from the server as adjusted by deleteItemById; it stays 0 until a
     * successful response.
     */
    public int getTotalNums() {
        return totalNums;
    }

    private int totalNums;
    protected AirItemAdapter adapter;
    /**
     * These record which gesture started the last request, and the delayed finish runnables choose
     * finishRefresh or finishLoadmore from isDown. When neither gesture started the load
     * (initData, retry, refreshData), isDown stays false, so finishLoadmore is the one called.
     */
    private boolean isDown, isUp;
    /**
     * Becomes true on the first full load in initData; after that, onResume and onPause open and
     * close the MobclickAgent page session.
     */
    private boolean pageStarted;
    /**
     * Set true after any error, failure or success response and not reset anywhere in this class.
     */
    public boolean isLoadOver;
    /**
     * This "no more data" row is inflated once and reused, so add and remove always act on the
     * same view, and the footer-count checks keep it from being added twice.
     */
    private View no_more_data_view;
    private OnItemFragmentFinishLoadListener listener;

    /**
     * Reads a serialized bean under the key "bundleBean". The visible title is set only when it is
     * non-empty, but mTitle, mCid and mStatus are copied as they are. A null bundle or bean leaves
     * all three null.
     */
    public static BaseFragment newInstance(Bundle bundle, OnItemFragmentFinishLoadListener onItemFragmentFinishLoadListener) {
        DryerMeterItemFragment category = new DryerMeterItemFragment();
        if (bundle != null) {
            ElectricityMeterSectionsPagerBean bundleBean = (ElectricityMeterSectionsPagerBean) bundle.getSerializable("bundleBean");
            if (bundleBean != null) {
                if (!TextUtils.isEmpty(bundleBean.title)) {
                    category.setTitle(bundleBean.title);
                }
                category.mTitle = bundleBean.title;
                category.mCid = bundleBean.cid;
                category.mStatus = bundleBean.status;
            }
        }

        category.listener = onItemFragmentFinishLoadListener;
        return category;
    }

    @Override
    public void initVariables(Bundle bundle) {
    }

    /**
     * Turns the base class's force-load flag on before the visibility hint is passed up.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        setForceLoad(true);
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup rootContainer,
                             Bundle savedInstanceState) {
        // Injection has to run before setListView, because mRefreshLayout, mListView and the
        // no-data views stay null until ViewUtils fills them.
        View view = inflater.inflate(R.layout.fragment_electricitymeter, rootContainer, false);
        ViewUtils.inject(this, view);
        //初始化结束
        setListView(mListView);
        return view;
    }

    private void setListView(final ListView mListView) {
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        mRefreshLayout.setRefreshFooter(new FalsifyFooter(getContext()));
        // Auto load-more only matters while load-more is enabled, and getDatas switches that on or
        // off after each response depending on the total.
        mRefreshLayout.setEnableAutoLoadmore(true);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                isDown = true;
                isUp = false;
                // Refresh always restarts at page 1 and hides the empty panel, so the list can
                // show again once new rows arrive.
                currentPage = 1;
                if (list_nodata_rl.getVisibility() == View.VISIBLE) {
                    list_nodata_rl.setVisibility(View.GONE);
                }
                getDatas();
                // Closes the refresh spinner after 1300 ms whatever the response, so a slow or
                // lost reply cannot leave it spinning.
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
                // The cursor moves forward before the request; error and failure undo this for
                // pages above 1.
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
                // With N rows the footer sits at position N, so a tap on it, for example position
                // 10 in a 10-row list, is ignored instead of indexing past the list.
                if (position != mAdapter.getLists().size()) {
                    Intent intent = new Intent(getContext(), DryerDetailActivity.class);
                    intent.putExtra("id", mAdapter.getLists().get(position).id);
                    intent.putExtra("sn", mAdapter.getLists().get(position).sn);
                    intent.putExtra("device_name", mAdapter.getLists().get(position).name);
                    startActivity(intent);
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position != mAdapter.getLists().size()) {
                    showDeleteDialog(position);
                }
                return true;
            }
        });
    }

    @Override
    protected void initData() {
        // When an earlier load already produced a total, the count is only reported again and no
        // request is made. Only a total of 0 sets up the loading animation, reads uid and token,
        // and fetches page 1.
        if (totalNums != 0) {
            listener.onItemFragmentFinishLoadListener(totalNums);
        } else {
            CustomGifView gv_loading = (CustomGifView) loading.findViewById(R.id.home_loading_gif);
            gv_loading.setMovieResource(R.drawable.loading_gif);
            currentPage = 1;
            uid = (String) PrefsUtils.getValue(getContext(), "uid", "");
            token = (String) PrefsUtils.getValue(getContext(), "token", "");
            // Before the first onResume the session is left to onResume to open.
            if (!pageStarted) {
                pageStarted = true;
                if (isResumed()) {
                    MobclickAgent.onPageStart("DryerMeterItemFragment");
                }
            }
            getDatas();
        }

    }

    @Override
    protected void setDefaultFragmentTitle(String title) {

    }

    /**
     * 处理监听事件的回调
     **/
    @OnClick({R.id.tv_add})
    @Override
    public void onClick(View v) {
        // tv_add is visible only in the network-error state, where it works as a retry for the
        // current page.
        switch (v.getId()) {
            case R.id.tv_add:
                getDatas();
                break;
        }
    }


    private void getDatas() {
        Map<String, String> map = new HashMap<>();
        // The request sends status, the 1-based page and cid when it is non-empty, plus the fixed
        // dryer device_type of 6.
        map.put("status", mStatus);
        map.put("currentPage", String.valueOf(currentPage));
        if (!TextUtils.isEmpty(mCid)) {
            map.put("cid", mCid);
        }
        map.put("device_type", "6");
        HttpHelper.postRequestWithTag(getContext(), "getDryerList", ApiEndpoints.backupBaseUrl + ApiEndpoints.compressorList, map, 1, new HttpCallBackListener() {
            @Override
            public void success(int ret_code, String ret_data) {
                isLoadOver = true;
                loading.setVisibility(View.GONE);
                AirListBean bean = JSON.parseObject(ret_data, AirListBean.class);
                // A missing body or data object counts as a total of 0.
                totalNums = (bean == null || bean.data == null) ? 0 : bean.data.total;
                // Load-more is enabled only when the total is above 10. For example, a total of 8
                // disables it and adds the no-more-data footer, while a total of 25 enables it.
                if (totalNums > 10) {
                    mRefreshLayout.setEnableLoadmore(true);
                } else {
                    mRefreshLayout.setEnableLoadmore(false);
                    if (mListView.getFooterViewsCount() == 0)
                        mListView.addFooterView(no_more_data_view);
                }
                // An empty page 1 shows the no-data panel and returns early. An empty later page
                // reached by load-more adds the footer and disables load-more, then falls through
                // to state 0 so the rows already loaded stay visible.
                if (bean == null || bean.data == null || bean.data.list == null || bean.data.list.size() == 0) {
                    if (currentPage == 1) {
                        state = 1;
                        resetLayoutState();
                        return;
                    } else if (isUp && currentPage > 1) {
                        if (mListView.getFooterViewsCount() == 0)
                            mListView.addFooterView(no_more_data_view);
                        mRefreshLayout.finishLoadmore();
                        mRefreshLayout.setEnableLoadmore(false);
                    }
                }
                state = 0;
                resetLayoutState();
                // The first non-empty response creates the adapter whatever the page. After that,
                // page 1 replaces the rows through update and any other page appends them.
                if (bean != null && bean.data != null && bean.data.list != null && bean.data.list.size() != 0) {
                    if (mAdapter == null) {
                        mAdapter = new DryerItemAdapter(getContext(), bean.data.list);
                        mListView.setAdapter(mAdapter);
                    } else {
                        if (currentPage == 1) {
                            mAdapter.update(bean.data.list);
                            mRefreshLayout.finishRefresh();
                            // After a pull-down, the footer is removed only when the total is
                            // above 10, which matches load-more having just been enabled for that
                            // case.
                            if (isDown) {
                                if (mListView.getFooterViewsCount() > 0 && bean.data.total > 10)
                                    mListView.removeFooterView(no_more_data_view);
                            }
                        } else {
                            mAdapter.getLists().addAll(bean.data.list);
                            mAdapter.notifyDataSetChanged();
                            mRefreshLayout.finishLoadmore();
                        }
                    }
                    // Closes whichever indicator the gesture opened after 1300 ms, picking
                    // finishRefresh or finishLoadmore from isDown.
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
                } else {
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
            }

            @Override
            public void error(int ret_code) {
                // On a server error code, the no-data panel (state 1) replaces the list only when
                // no rows are shown yet; rows already on screen stay.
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
                if (mAdapter == null || mAdapter.getLists() == null || mAdapter.getLists().size() == 0) {
                    state = 1;
                    resetLayoutState();
                }
                // Steps the cursor back after a failed later page. For example, if page 3 fails,
                // currentPage returns to 2, so the next pull requests page 3 again.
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

    // state: 0 has data, 1 no data, 2 network error
    private void resetLayoutState() {
        // Every branch reports totalNums only while the fragment is visible to the user and a
        // listener is set, so hidden tabs do not report their counts.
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
                // The no-data state hides tv_add, since a retry is offered only for network
                // errors.
                iv_no_data.setImageResource(R.mipmap.icon_no_order_data);
                String sText = getContext().getResources().getString(R.string.no_data);
                tv_no_data.setText(sText);
                tv_add.setVisibility(View.GONE);
                if (getUserVisibleHint() && listener != null) {
                    listener.onItemFragmentFinishLoadListener(totalNums);
                }
                break;
            case 2:

                mListView.setVisibility(View.GONE);
                list_nodata_rl.setVisibility(View.VISIBLE);
                iv_no_data.setImageResource(R.mipmap.icon_no_net);
                tv_no_data.setText(getContext().getResources().getString(R.string.net_wrong));
                tv_add.setText(getContext().getResources().getString(R.string.load_aging));
                tv_add.setVisibility(View.VISIBLE);
                if (getUserVisibleHint() && listener != null) {
                    listener.onItemFragmentFinishLoadListener(totalNums);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The confirm action deletes the device at the position captured when the long-press happened,
     * reading its id from the adapter at the moment of confirmation.
     */
    private void showDeleteDialog(final int position) {
        final ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
        confirmDialog.setTitleVisibility(View.GONE);
        confirmDialog.setMessage(getContext().getResources().getString(R.string.confirm_delete));
        confirmDialog.setPositiveButton(getContext().getResources().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                delDevice(mAdapter.getLists().get(position).id);
            }
        });
        confirmDialog.setNegativeButton(getContext().getResources().getString(R.string.cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * Sends the delete request with the device id and type 6. On success it shows a toast and
     * broadcasts deleteDryerItemAction; the row itself is not removed here but by deleteItemById.
     * Error and failure responses are ignored.
     */
    private void delDevice(final int id) {
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(id));
        map.put("device_type", String.valueOf(6));
        HttpHelper.postRequestWithTag(getContext(), "deleteDryerById", ApiEndpoints.backupBaseUrl + ApiEndpoints.compressorDelete, map, 1, new HttpCallBackListener() {
            @Override
            public void success(int ret_code, String ret_data) {
                Toast.makeText(getContext(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                //发送广播
                Intent intent = new Intent(BroadcastActions.deleteDryerItemAction);
                // The broadcast carries the deleted id as a string.
                intent.putExtra("id", String.valueOf(id));
                getActivity().sendBroadcast(intent);
            }

            @Override
            public void error(int ret_code) {
            }

            @Override
            public void failure() {
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
        // This ends the page-tracking session started in initData or onResume.
        if (pageStarted) {
            MobclickAgent.onPageEnd("DryerMeterItemFragment");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopens the page session on every resume after the first load, pairing with the
        // onPageEnd call in onPause.
        if (pageStarted) {
            MobclickAgent.onPageStart("DryerMeterItemFragment");
        }
    }

    /**
     * Restarts at page 1 with a new cid filter. When the response arrives, existing rows are
     * replaced through update; isDown and isUp keep their previous values.
     */
    public void refreshData(String cid) {
        currentPage = 1;
        mCid = cid;
        getDatas();
    }

    /**
     * Does the same as refreshData: resets to page 1, stores the cid and reloads.
     */
    public void refreshFirstData(String cid) {
        currentPage = 1;
        mCid = cid;
        getDatas();
    }

    /**
     * Finds the first row whose id equals the parsed id and removes it; with no match nothing
     * changes. A non-numeric id makes Integer.valueOf throw NumberFormatException.
     */
    public void deleteItemById(String id) {
        if (mAdapter == null || mAdapter.getLists() == null || mAdapter.getLists().size() == 0) {
            return;
        }
        int index = -1;
        for (int i = 0; i < mAdapter.getLists().size(); i++) {
            if (mAdapter.getLists().get(i).id == Integer.valueOf(id)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            mAdapter.getLists().remove(index);
            mAdapter.notifyDataSetChanged();
            // Lowers the total by one. For example, 5 becomes 4 and is reported through state 0,
            // while 1 becomes 0 and switches to the no-data panel.
            totalNums = --totalNums;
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
