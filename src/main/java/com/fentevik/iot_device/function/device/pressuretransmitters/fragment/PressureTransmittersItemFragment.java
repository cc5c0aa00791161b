/*
 * Shows one tab of pressure transmitters (device type 31) as a paged, pull-to-refresh list;
 * newInstance builds it from a bundled pager bean carrying title, cid and status. getDatas posts
 * status, page number and an optional cid. Its success, error and failure callbacks then pick a
 * layout through state and resetLayoutState and report the total count to the supplied listener.
 * currentPage, isDown and isUp are shared between the refresh and load-more listeners and those
 * callbacks, so each load sets them before calling getDatas. Long-press deletion posts a delete
 * request and broadcasts the removed id, and deleteItemById removes a row by that same string id
 * and updates the count.
 */
package com.fentevik.iot_device.function.device.pressuretransmitters.fragment;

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
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.adapter.airdevice.AirItemAdapter;
import com.fentevik.iot_device.bean.flowmeter.FlowListBean;
import com.fentevik.iot_device.function.crm.order.fragment.BaseFragment;
import com.fentevik.iot_device.function.device.electricitymeter.bean.ElectricityMeterSectionsPagerBean;
import com.fentevik.iot_device.function.device.electricitymeter.listener.OnItemFragmentFinishLoadListener;
import com.fentevik.iot_device.function.device.pressuretransmitters.activity.PressureTransmittersDetailActivity;
import com.fentevik.iot_device.function.device.pressuretransmitters.adapter.PressureTransmittersItemAdapter;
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

public class PressureTransmittersItemFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.ptrlistview)
    private ListView mListView;
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout mRefreshLayout;
    @ViewInject(R.id.loading_lay)
    private RelativeLayout loading;//加载提示图标

    private String mTitle;
    /**
     * Filter values copied from the pager bean. mStatus is always sent, mCid only when non-empty,
     * and refreshData/refreshFirstData replace mCid.
     */
    private String mCid, mStatus;

    /**
     * Read from preferences in initData, defaulting to empty strings.
     */
    private String uid, token;

    private PressureTransmittersItemAdapter mAdapter;
    /**
     * One-based page number sent to the server. It is reset to 1 on refresh and first load,
     * incremented on load-more, and stepped back by one when a later page fails.
     */
    private int currentPage;
    protected AirItemAdapter adapter;

    /**
     * Receives the total count after loads while this tab is visible, and directly from initData
     * when a count is already known.
     */
    private OnItemFragmentFinishLoadListener listener;
    /**
     * The count field of the last successful response, or 0 when the response or its data was
     * null; deleteItemById lowers it by one.
     */
    private int totalNums;

    public int getTotalNums() {
        return totalNums;
    }

    /**
     * Reads the serializable stored under key "bundleBean". A null bundle or bean leaves title,
     * cid and status null; setTitle runs only for a non-empty title, while mTitle copies it
     * unconditionally.
     */
    public static BaseFragment newInstance(Bundle bundle, OnItemFragmentFinishLoadListener listener) {
        PressureTransmittersItemFragment fragment = new PressureTransmittersItemFragment();
        if (bundle != null) {
            ElectricityMeterSectionsPagerBean pagerBean = (ElectricityMeterSectionsPagerBean) bundle.getSerializable("bundleBean");
            if (pagerBean != null) {
                if (!TextUtils.isEmpty(pagerBean.title)) {
                    fragment.setTitle(pagerBean.title);
                }
                fragment.mTitle = pagerBean.title;
                fragment.mCid = pagerBean.cid;
                fragment.mStatus = pagerBean.status;
            }
        }
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public void initVariables(Bundle savedInstanceState) {

    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        // The force-load flag is set on every visibility change, before the base class handles the
        // new hint.
        setForceLoad(true);
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_electricitymeter, container, false);
        // Injection must run before setListView, because it fills mListView, mRefreshLayout and
        // the no-data views that setListView and the callbacks use.
        ViewUtils.inject(this, layout);
        setListView(mListView);
        return layout;
    }

    /**
     * Footer added when no further pages exist. Its row sits at position getLists().size(), which
     * the click handlers skip.
     */
    private View no_more_data_view;

    /**
     * 设置列表及刷新控件相关属性。
     */
    private void setListView(final ListView mListView) {
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        mRefreshLayout.setRefreshFooter(new FalsifyFooter(getContext()));
        mRefreshLayout.setEnableAutoLoadmore(true);//开启自动加载功能（非必须）

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            // Pull-down resets to page 1 and hides the no-data panel before requesting.
            // finishRefresh is also scheduled after 1300 ms so the header closes whatever the
            // response does.
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                isDown = true;
                isUp = false;
                currentPage = 1;
                if (list_nodata_rl.getVisibility() == View.VISIBLE) {
                    list_nodata_rl.setVisibility(View.GONE);
                }
                getDatas();
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.finishRefresh();
                    }
                }, 1300);
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            // Load-more advances the page, e.g. from 1 to 2, before requesting. The delayed
            // finishLoadmore likewise closes the footer after 1300 ms.
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                isDown = false;
                isUp = true;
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

        // 为listView设置item的点击监听。
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A position equal to the list size belongs to the footer view, so only real rows
                // open the detail screen with their id, sn and p_name.
                if (position != mAdapter.getLists().size()) {
                    Intent intent = new Intent(getContext(), PressureTransmittersDetailActivity.class);
                    intent.putExtra("id", mAdapter.getLists().get(position).id);
                    intent.putExtra("sn", mAdapter.getLists().get(position).sn);
                    intent.putExtra("device_name", mAdapter.getLists().get(position).p_name);
                    startActivity(intent);
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so no item click follows it.
                if (position != mAdapter.getLists().size()) {
                    showDeleteDialog(position);
                }
                return true;
            }
        });
    }

    @Override
    protected void initData() {
        // A non-zero count means this fragment already loaded, so the count is only reported again
        // and no new request is made.
        if (totalNums != 0) {
            listener.onItemFragmentFinishLoadListener(totalNums);
        } else {
            // The loading GIF is only set up on this first-load path.
            CustomGifView loadingGif = (CustomGifView) loading.findViewById(R.id.home_loading_gif);
            loadingGif.setMovieResource(R.drawable.loading_gif);
            currentPage = 1;
            uid = (String) PrefsUtils.getValue(getContext(), "uid", "");
            token = (String) PrefsUtils.getValue(getContext(), "token", "");
            // Before the first onResume the session is left to onResume to open.
            if (!pageStarted) {
                pageStarted = true;
                if (isResumed()) {
                    MobclickAgent.onPageStart("PressureTransmittersItemFragment");
                }
            }
            getDatas();
        }
    }

    @Override
    protected void setDefaultFragmentTitle(String title) {
    }

    // 用户是否手动刷新列表
    private boolean isDown;

    @Override
    @OnClick(R.id.tv_add)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add:// 刷新
                // Retry button made visible by state 2. It repeats the request for the current
                // page without resetting it.
                getDatas();
                break;
        }
    }

    @ViewInject(R.id.air_nodata_iv)
    ImageView iv_no_data;
    @ViewInject(R.id.tv_no_data)
    TextView tv_no_data;
    @ViewInject(R.id.list_nodata_rl)
    RelativeLayout list_nodata_rl;
    @ViewInject(R.id.tv_add)
    TextView tv_add;
    /**
     * Set by load-more and cleared by refresh; it lets an empty later page close load-more.
     */
    private boolean isUp;
    /**
     * Marks that the analytics page session has been begun, so onPause and onResume only end or
     * start it after the first data load.
     */
    private boolean pageStarted;

    /**
     * 加载压力变送器列表数据。
     */
    private void getDatas() {
        Map<String, String> params = new HashMap<>();
        params.put("status", mStatus);
        params.put("currentPage", String.valueOf(currentPage));
        if (!TextUtils.isEmpty(mCid)) {
            params.put("cid", mCid);
        }
        // The same type code is sent by delDevice.
        params.put("device_type", "31");//设备类型
        // Posts to the flow list endpoint under the tag getPressureTransmittersList, with the
        // callbacks below.
        HttpHelper.postRequestWithTag(getContext(), "getPressureTransmittersList", ApiEndpoints.backupBaseUrl + ApiEndpoints.flowList, params, 1, new HttpCallBackListener() {
            @Override
            public void success(int id, String result) {
                // Marks the load finished and hides the spinner before parsing, so both happen
                // even when the body parses to null.
                isLoadOver = true;
                loading.setVisibility(View.GONE);
                FlowListBean bean = JSON.parseObject(result, FlowListBean.class);
                totalNums = (bean != null && bean.data != null) ? bean.data.count : 0;
                // Load-more stays on only when the server count exceeds 10. With a count of 8, for
                // example, it is turned off and the no-more-data footer is added once, guarded by
                // the footer count.
                if (totalNums > 10) {
                    mRefreshLayout.setEnableLoadmore(true);//开启上拉刷新功能
                } else {
                    mRefreshLayout.setEnableLoadmore(false);//禁用上拉刷新功能
                    if (mListView.getFooterViewsCount() == 0) {
                        mListView.addFooterView(no_more_data_view);
                    }
                }
                // An empty first page shows the no-data panel (state 1) and stops here. An empty
                // later page during load-more adds the footer and disables load-more, then falls
                // through to state 0 so the rows already loaded stay visible.
                if (bean == null || bean.data == null || bean.data.list == null || bean.data.list.size() == 0) {
                    if (currentPage == 1) {
                        state = 1;
                        resetLayoutState();
                        return;
                    } else {
                        if (isUp) {
                            if (currentPage > 1) {
                                if (mListView.getFooterViewsCount() == 0) {
                                    mListView.addFooterView(no_more_data_view);
                                }
                                mRefreshLayout.finishLoadmore();
                                mRefreshLayout.setEnableLoadmore(false);
                            }
                        }
                    }
                }
                state = 0;
                resetLayoutState();
                if (bean != null && bean.data != null && bean.data.list != null && bean.data.list.size() != 0) {
                    // The first non-empty result creates the adapter. Later page-1 results replace
                    // its rows and drop the footer after a pull-down. Other pages append to the
                    // adapter's own list and redraw it with notifyDataSetChanged.
                    if (mAdapter == null) {
                        mAdapter = new PressureTransmittersItemAdapter(getContext(), bean.data.list);
                        mListView.setAdapter(mAdapter);
                    } else {
                        if (currentPage == 1) {
                            mAdapter.update(bean.data.list);
                            mRefreshLayout.finishRefresh();
                            if (isDown && mListView.getFooterViewsCount() > 0) {
                                mListView.removeFooterView(no_more_data_view);
                            }
                        } else {
                            mAdapter.getLists().addAll(bean.data.list);
                            mAdapter.notifyDataSetChanged();
                            mRefreshLayout.finishLoadmore();
                        }
                    }
                    // 1300 ms later, closes whichever indicator this load used, chosen by isDown.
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
                    //数组为空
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
            public void error(int id) {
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

    /**
     * Public flag set true once any response, error or failure arrives; nothing in this class sets
     * it back to false.
     */
    public boolean isLoadOver;

    /**
     * Maps state to the layout: 0 shows the list, 1 the empty panel without retry, and 2 the
     * network panel with retry. Each case reports totalNums to the listener only when this
     * fragment is the visible tab and a listener exists; any other state value changes nothing.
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
        }
    }

    /**
     * Builds a ConfirmDialog with a hidden title. The positive button dismisses it and deletes the
     * row at the given position by its id; the negative button only dismisses it.
     */
    private void showDeleteDialog(final int position) {
        final ConfirmDialog dialog = new ConfirmDialog(getContext());
        // The dialog title is hidden.
        dialog.setTitleVisibility(View.GONE);
        dialog.setMessage(getContext().getResources().getString(R.string.confirm_delete));
        dialog.setPositiveButton(getContext().getResources().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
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

    /**
     * Posts the delete with the id and type 31. On success it toasts and broadcasts
     * deletePressureTransmittersItemAction carrying the id as a string; error and failure are
     * ignored, and the list itself is not changed here.
     */
    private void delDevice(final int id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        params.put("device_type", String.valueOf(31));//设备类型
        HttpHelper.postRequestWithTag(getContext(), "deletePressureTransmittersById", ApiEndpoints.backupBaseUrl + ApiEndpoints.flowDelete, params, 1, new HttpCallBackListener() {
            @Override
            public void success(int code, String result) {
                Toast.makeText(getContext(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(BroadcastActions.deletePressureTransmittersItemAction);
                intent.putExtra("id", String.valueOf(id));
                getActivity().sendBroadcast(intent);
            }

            @Override
            public void error(int id) {
            }

            @Override
            public void failure() {
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume, so analytics page sessions open and close only after initData has
        // started the first one.
        if (pageStarted) {
            MobclickAgent.onPageEnd("PressureTransmittersItemFragment");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pageStarted) {
            MobclickAgent.onPageStart("PressureTransmittersItemFragment");
        }
    }

    /**
     * Both refresh methods restart from page 1 with the new cid. isDown and isUp keep their
     * previous values, which decide which indicator the delayed close targets.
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
     * Finds the first row whose numeric id equals the parsed string; Integer.valueOf throws
     * NumberFormatException for a non-numeric id. A match is removed and totalNums lowered by one.
     * The layout switches to the empty panel when the count reaches 0, e.g. after deleting the
     * last of 1 device, and otherwise to the list.
     */
    public void deleteItemById(String id) {
        if (mAdapter != null && mAdapter.getLists() != null && 0 != mAdapter.getLists().size()) {
            int position = -1;
            for (int i = 0; i < mAdapter.getLists().size(); i++) {
                if (mAdapter.getLists().get(i).id == Integer.valueOf(id)) {
                    position = i;
                    break;
                }
            }
            if (position != -1) {
                mAdapter.getLists().remove(position);
                mAdapter.notifyDataSetChanged();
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
}
