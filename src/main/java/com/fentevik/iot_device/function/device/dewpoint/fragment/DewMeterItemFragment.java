/*
 * Shows a paged list of devices fetched from the server (request type 7), with pull-to-refresh,
 * load-more, a detail screen on tap and delete on long press. newInstance copies status, category
 * id and title from the bundle, initViews inflates and wires the refresh layout and list, and
 * initData reads the saved uid and token before getDatas posts the first page. getDatas' callbacks
 * fill or extend the adapter, manage the "no more data" footer and call resetLayoutState, which
 * switches between the list, empty and network-error panels and reports totalNums to the listener.
 * currentPage, isDown/isUp and totalNums are shared by the gestures, the callbacks and the
 * deletion path; analytics page start and end calls are paired across initData, onResume and
 * onPause.
 */
package com.fentevik.iot_device.function.device.dewpoint.fragment;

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
import com.fentevik.iot_device.function.device.dewpoint.activity.DewPointDetailActivity;
import com.fentevik.iot_device.function.device.dewpoint.adapter.DewPointItemAdapter;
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

public class DewMeterItemFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.air_nodata_iv)
    ImageView iv_no_data;
    @ViewInject(R.id.tv_no_data)
    TextView tv_no_data;
    @ViewInject(R.id.tv_add)
    TextView tv_add;
    @ViewInject(R.id.ptrlistview)
    private ListView mListView;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loading;
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout mRefreshLayout;
    private View no_more_data_view;
    @ViewInject(R.id.list_nodata_rl)
    RelativeLayout list_nodata_rl;

    private String token;
    private String uid;
    protected AirItemAdapter adapter;
    public boolean isLoadOver;
    private OnItemFragmentFinishLoadListener listener;
    /**
     * Total row count from the last successful response, decremented by local deletions; nonzero
     * means a load already happened, which initData uses to skip refetching.
     */
    private int totalNums;
    public int getTotalNums() {
        return totalNums;
    }

    private String mTitle;
    private String mCid;
    private String mStatus;
    /**
     * 1-based page sent with each request; load-more advances it and error or failure callbacks
     * roll it back.
     */
    private int currentPage;
    /**
     * isDown marks the last request as a pull-to-refresh and isUp as a load-more; the delayed
     * callbacks use isDown to pick finishRefresh or finishLoadmore.
     */
    private boolean isDown;
    private boolean isUp;
    /**
     * Set once initData has begun an analytics page session, so onResume and onPause only report
     * after the first load.
     */
    private boolean pageStarted;

    private DewPointItemAdapter mAdapter;

    /**
     * Title goes through setTitle only when non-empty, but mTitle, mCid and mStatus are copied
     * as-is, nulls included. The listener is stored even when the bundle or its bean is missing,
     * in which case status and cid stay null.
     */
    public static BaseFragment newInstance(Bundle bundle, OnItemFragmentFinishLoadListener listener) {
        BaseFragment dewMeterItemFragment = new DewMeterItemFragment();
        if (bundle != null) {
            ElectricityMeterSectionsPagerBean bundleBean = (ElectricityMeterSectionsPagerBean) bundle.getSerializable("bundleBean");
            if (bundleBean != null) {
                if (!TextUtils.isEmpty(bundleBean.title))
                    dewMeterItemFragment.setTitle(bundleBean.title);
                ((DewMeterItemFragment) dewMeterItemFragment).mTitle = bundleBean.title;
                ((DewMeterItemFragment) dewMeterItemFragment).mCid = bundleBean.cid;
                ((DewMeterItemFragment) dewMeterItemFragment).mStatus = bundleBean.status;
            }
        }
        ((DewMeterItemFragment) dewMeterItemFragment).listener = listener;
        return dewMeterItemFragment;
    }

    @Override
    public void initVariables(Bundle bundle) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Set before delegating so the superclass already sees the flag when it handles the
        // visibility change.
        setForceLoad(true);
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_electricitymeter, container, false);
        ViewUtils.inject(this, view);
        setListView(mListView);
        return view;
    }

    /**
     * The parameter shadows the injected field but refers to the same list, since initViews passes
     * mListView in.
     */
    private void setListView(ListView mListView) {
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        mRefreshLayout.setRefreshFooter(new FalsifyFooter(getContext()));
        mRefreshLayout.setEnableAutoLoadmore(true);


        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh always restarts at page 1 and hides the empty panel so the list can
                // show again once data arrives.
                isDown = true;
                isUp = false;
                currentPage = 1;
                if (list_nodata_rl.getVisibility() == View.VISIBLE) {
                    list_nodata_rl.setVisibility(View.GONE);
                }
                getDatas();
                // The spinner is closed after 1.3 s whether or not the response has come back, so
                // a slow request cannot leave it spinning.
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
            public void onLoadmore(RefreshLayout refreshLayout) {
                isDown = false;
                isUp = true;
                // The page is advanced before the request; if the request fails, error or failure
                // lowers it again.
                currentPage = currentPage + 1;
                getDatas();
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.finishLoadmore();
                    }
                }, 1300);
            }
        });
        // Inflated once and reused, so the getFooterViewsCount checks in getDatas prevent adding
        // it twice.
        no_more_data_view = LayoutInflater.from(getContext()).inflate(R.layout.view_no_more_data,
                null);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position equal to the row count is the footer: with 8 rows the footer sits at
                // position 8 and is ignored.
                if (position != mAdapter.getLists().size()) {
                    Intent intent = new Intent(getContext(), DewPointDetailActivity.class);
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
                // Returning true consumes the long press so the ordinary click does not also open
                // the detail screen.
                return true;
            }
        });
    }


    @Override
    protected void initData() {
        // A nonzero total means this fragment already loaded, so it only re-reports the count
        // instead of requesting again.
        if (totalNums != 0) {
            listener.onItemFragmentFinishLoadListener(totalNums);
        } else {
            CustomGifView customGifView = loading.findViewById(R.id.home_loading_gif);
            customGifView.setMovieResource(R.drawable.loading_gif);
            currentPage = 1;
            uid = (String) PrefsUtils.getValue(getContext(), "uid", "");
            token = (String) PrefsUtils.getValue(getContext(), "token", "");
            // Before the first onResume the session is left to onResume to open.
            if (!pageStarted) {
                pageStarted = true;
                if (isResumed()) {
                    MobclickAgent.onPageStart("DewMeterItemFragment");
                }
            }
            getDatas();
        }
    }

    @Override
    protected void setDefaultFragmentTitle(String title) {
    }

    @Override
    @OnClick(R.id.tv_add)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_add:
                // Retry button on the network-error panel; it re-requests the current page with
                // the current cid.
                getDatas();
                break;
        }
    }

    private void getDatas() {
        Map<String, String> params = new HashMap<String, String>();
        // status is always sent, even when null, while cid is added only when non-empty, so an
        // empty cid requests every category.
        params.put("status", mStatus);
        params.put("currentPage", String.valueOf(currentPage));
        if (!TextUtils.isEmpty(mCid)) {
            params.put("cid", mCid);
        }
        params.put("device_type", "7");
        HttpHelper.postRequestWithTag(getContext(), "getDryerList", ApiEndpoints.backupBaseUrl + ApiEndpoints.compressorList, params, 1, new HttpCallBackListener() {

            @Override
            public void success(int msgId, String result) {
                isLoadOver = true;
                loading.setVisibility(View.GONE);
                AirListBean airListBean = JSON.parseObject(result, AirListBean.class);
                totalNums = (airListBean == null || airListBean.data == null) ? 0 : airListBean.data.total;
                // Ten rows appear to make one page: a total of 25 enables load-more, while a total
                // of 8 disables it and adds the "no more data" footer once.
                if (totalNums > 10) {
                    mRefreshLayout.setEnableLoadmore(true);
                } else {
                    mRefreshLayout.setEnableLoadmore(false);
                    if (mListView.getFooterViewsCount() == 0) {
                        mListView.addFooterView(no_more_data_view);
                    }
                }
                // Empty page 1 shows the no-data panel and returns early. An empty later page
                // reached by load-more instead adds the footer and disables load-more, then falls
                // through to the list state below.
                if (airListBean == null || airListBean.data == null || airListBean.data.list == null || airListBean.data.list.size() == 0) {
                    if (currentPage == 1) {
                        state = 1;
                        resetLayoutState();
                        return;
                    } else {
                        if (isUp && currentPage > 1) {
                            if (mListView.getFooterViewsCount() == 0) {
                                mListView.addFooterView(no_more_data_view);
                            }
                            mRefreshLayout.finishLoadmore();
                            mRefreshLayout.setEnableLoadmore(false);
                        }
                    }
                }  state = 0; resetLayoutState();

                if (airListBean != null && airListBean.data != null && airListBean.data.list != null && airListBean.data.list.size() != 0) {

                    // The first successful response creates the adapter; later page-1 responses
                    // replace its rows and later pages append to them.
                    if (mAdapter == null) {
                        mAdapter = new DewPointItemAdapter(getContext(), airListBean.data.list);
                        mListView.setAdapter(mAdapter);
                    } else {
                        // 如果是刷新，刷新数据
                        if (currentPage == 1) {
                            mAdapter.update(airListBean.data.list);
                            mRefreshLayout.finishRefresh();
                            // The footer is removed only for a pull-to-refresh that finds one
                            // attached and a total above 10, so a list that grew past one page can
                            // load more again.
                            if (!isDown || mListView.getFooterViewsCount() <= 0 || airListBean.data.total <= 10) {

                            } else {
                                mListView.removeFooterView(no_more_data_view);
                            }
                        } else {
                            // 如果是加载，添加数据
                            mAdapter.getLists().addAll(airListBean.data.list);
                            mAdapter.notifyDataSetChanged();
                            mRefreshLayout.finishLoadmore();
                        }
                    }

                    // A second delayed finish covers responses that arrive after the gesture's own
                    // 1.3 s timer has already fired.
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
            public void error(int msgId) {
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
                // The no-data panel replaces the list only when nothing is displayed yet;
                // otherwise the rows already shown stay visible.
                if (mAdapter == null || mAdapter.getLists() == null || mAdapter.getLists().size() == 0) {
                    state = 1;
                    resetLayoutState();
                }
                // Rolls back the load-more increment: a failed move from page 2 to 3 returns to 2,
                // so the next load-more asks for page 3 again.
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
                    // Unlike error, failure shows state 2, the network-error panel with the retry
                    // button.
                    state = 2;
                    resetLayoutState();
                }
                if (currentPage != 1) {
                    currentPage--;
                }
            }

        });
    }

    /**
     * Reads the inherited state: 0 shows the list, 1 the no-data panel, 2 the network-error panel
     * with retry. Each branch reports totalNums to the listener only while the fragment is visible
     * to the user, so hidden pages do not overwrite the count.
     */
    private void resetLayoutState() {
        switch (state) {
            case 0:
                list_nodata_rl.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                if (getUserVisibleHint()) {
                    if (listener != null) {
                        listener.onItemFragmentFinishLoadListener(totalNums);
                    }
                }
                break;
            case 1:
                mListView.setVisibility(View.GONE);
                list_nodata_rl.setVisibility(View.VISIBLE);
                iv_no_data.setImageResource(R.mipmap.icon_no_order_data);
                // The no-data panel hides the retry button, because a retry would return the same
                // empty result.
                String no_data = getContext().getResources().getString(R.string.no_data);
                tv_no_data.setText(no_data);
                tv_add.setVisibility(View.GONE);
                if (getUserVisibleHint()) {
                    if (listener != null) {
                        listener.onItemFragmentFinishLoadListener(totalNums);
                    }
                }
                break;
            case 2:
                mListView.setVisibility(View.GONE);
                list_nodata_rl.setVisibility(View.VISIBLE);
                iv_no_data.setImageResource(R.mipmap.icon_no_net);
                tv_no_data.setText(getContext().getResources().getString(R.string.net_wrong));
                tv_add.setText(getContext().getResources().getString(R.string.load_aging));
                tv_add.setVisibility(View.VISIBLE);
                if (getUserVisibleHint()) {
                    if (listener != null) {
                        listener.onItemFragmentFinishLoadListener(totalNums);
                    }
                }
                break;
            default:
                break;
        }
    }

    // 长按删除
    private void showDeleteDialog(final int position) {
        // Builds a confirmation dialog whose positive button deletes the device at the captured
        // position and whose negative button only dismisses it.
        final ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(getContext().getResources().getString(R.string.confirm_delete));
        dialog.setPositiveButton(getContext().getResources().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The id is looked up when the button is pressed, from the position captured when
                // the dialog was built.
                delDevice(mAdapter.getLists().get(position).id);
            }
        });
        dialog.setNegativeButton(getContext().getResources().getString(R.string.cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    // 删除设备
    private void delDevice(final int id) {
        Map<String, String> params = new HashMap<String, String>();
        // Sends the same device type as the list request, so the server deletes from the same
        // group.
        params.put("id", String.valueOf(id));
        params.put("device_type", String.valueOf(7));
        HttpHelper.postRequestWithTag(getContext(), "deleteDryerById", ApiEndpoints.backupBaseUrl + ApiEndpoints.compressorDelete, params, 1, new HttpCallBackListener() {
            @Override
            public void success(int msgId, String result) {
                Toast.makeText(getContext(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(BroadcastActions.deleteDewItemAction);
                // The id is sent as a String, the same form deleteItemById takes.
                intent.putExtra("id", String.valueOf(id));
                getActivity().sendBroadcast(intent);
            }

            @Override
            public void error(int msgId) {
            }

            @Override
            public void failure() {
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Uses the same tag string as initData and onResume.
        if (pageStarted) {
            MobclickAgent.onPageEnd("DewMeterItemFragment");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageStarted) {
            MobclickAgent.onPageStart("DewMeterItemFragment");
        }
    }


    /**
     * Both refresh methods restart at page 1 with a new category id; if an adapter exists, the
     * success callback replaces its rows.
     */
    public void refreshData(String cid) {
        currentPage = 1;
        mCid = cid;
        getDatas();
    }

    public void refreshFirstData(String cid) {
        currentPage = 1;
        mCid = cid;
        getDatas();
    }

    /**
     * Removes the first row whose id matches, decrements totalNums and switches to the no-data
     * panel when the count reaches 0, for example deleting the last of 1 row. The id must parse as
     * an int or Integer.valueOf throws NumberFormatException.
     */
    public void deleteItemById(String id) {

        if (mAdapter == null || mAdapter.getLists() == null || mAdapter.getLists().size() == 0) {

        } else {
            int position = -1;
            for (int i = 0; i < mAdapter.getLists().size(); i++) {
                if (mAdapter.getLists().get(i).id == Integer.valueOf(id)) {
                    position = i;
                    break;
                }
            }
            // An id not on screen, for example on a page not yet loaded, leaves the list and
            // totalNums unchanged.
            if (position != -1) {
                mAdapter.getLists().remove(position);
                mAdapter.notifyDataSetChanged();
                --totalNums;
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
}
