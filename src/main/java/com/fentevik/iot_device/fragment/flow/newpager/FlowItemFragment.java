/*
 * Shows one page of a paged flow-meter device list, filtered by status and an optional cid, with
 * pull-to-refresh and load-more. newInstance copies the tab settings from a
 * FlowMeterSectionsPagerBean. initData starts the first load, and refresh, load-more, retry and
 * the cid setters all go through loadData, which shares page, refreshing and loadingMore as state.
 * Each reply is merged into a FlowMeterItemAdapter and turned into one of three view states by
 * updateState, which passes the total count to the load listener while the fragment is visible.
 * Tapping a row opens the device detail or a fee reminder, long-pressing builds a delete
 * confirmation, and removeItemById drops a row by id.
 */
package com.fentevik.iot_device.fragment.flow.newpager;

import android.app.Dialog;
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
import com.fentevik.iot_device.activity.flowmeter.FlowDetailActivity;
import com.fentevik.iot_device.adapter.airdevice.AirItemAdapter;
import com.fentevik.iot_device.bean.flowmeter.FlowListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.function.crm.order.fragment.BaseFragment;
import com.fentevik.iot_device.function.device.electricitymeter.listener.OnItemFragmentFinishLoadListener;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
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

public class FlowItemFragment extends BaseFragment implements View.OnClickListener {
    @ViewInject(R.id.ptrlistview)
    private ListView listView;
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;
    /**
     * Receives the device total after each load outcome and from initData; it is set only through
     * newInstance.
     */
    private OnItemFragmentFinishLoadListener loadListener;
    /**
     * Optional filter, sent as the cid parameter only when non-empty; applyCid and filterByCid
     * replace it.
     */
    private String cid;

    @Override
    public void initVariables(Bundle arguments) {

    }

    /**
     * Requests a forced load on every visibility change; the flag is set before the base call so
     * it is already in place when that call runs.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        setForceLoad(true);
        super.setUserVisibleHint(isVisibleToUser);
    }

    @ViewInject(R.id.air_nodata_iv)
    ImageView nodataIcon;
    @ViewInject(R.id.tv_no_data)
    TextView nodataText;
    @ViewInject(R.id.tv_add)
    TextView addButton;
    /**
     * Set true once any reply has come back, whether success, error or failure.
     */
    public boolean dataLoaded;

    private String title;
    /**
     * Copied from the pager bean's type and sent as the status request parameter.
     */
    private int status;

    public int getCount() {
        return count;
    }

    /**
     * Server total from the last successful reply (0 if absent), lowered by removeItemById; a
     * nonzero value makes initData skip reloading.
     */
    private int count;

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_flow, container, false);
        ViewUtils.inject(this, view);
        setupList(listView);
        return view;
    }

    /**
     * Builds the fragment from the Serializable "bundleBean" argument; a missing bundle or bean
     * leaves title, cid and status at null, null and 0. setTitle runs only for a non-empty title,
     * but the title field is copied even when it is empty.
     */
    public static BaseFragment newInstance(Bundle arguments, OnItemFragmentFinishLoadListener loadListener) {
        FlowItemFragment fragment = new FlowItemFragment();
        if (arguments != null) {
            FlowMeterSectionsPagerBean bundleBean = (FlowMeterSectionsPagerBean) arguments.getSerializable("bundleBean");
            if (bundleBean != null) {
                if (!TextUtils.isEmpty(bundleBean.title)) {
                    fragment.setTitle(bundleBean.title);
                }
                fragment.title = bundleBean.title;
                fragment.cid = bundleBean.cid;
                fragment.status = bundleBean.type;
            }
        }
        fragment.loadListener = loadListener;
        return fragment;
    }

    @Override
    protected void setDefaultFragmentTitle(String title) {
    }

    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;

    @ViewInject(R.id.list_nodata_rl)
    RelativeLayout nodataLayout;
    private FlowMeterItemAdapter flowAdapter;
    protected AirItemAdapter airItemAdapter;

    /**
     * 1-based page to request next; error and failure roll it back by one after a page beyond the
     * first.
     */
    private int page;
    /**
     * Records which gesture started the current load; the delayed callbacks use it to choose
     * between finishing the refresh and finishing the load-more animation.
     */
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * Footer shown below the rows when nothing more can be loaded; it sits at the index equal to
     * the row count, which the click handlers skip.
     */
    private View noMoreView;
    /**
     * Last fee reminder dialog, kept so its close icon can dismiss it.
     */
    private Dialog dialog;

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // A nonzero count means data is already loaded, so the cached total is reported again
        // instead of reloading; otherwise the first page is fetched behind the loading animation.
        if (count != 0) {
            loadListener.onItemFragmentFinishLoadListener(count);
        } else {
            CustomGifView gifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
            gifView.setMovieResource(R.drawable.loading_gif);
            page = 1;
            MobclickAgent.onPageStart("FlowItemFragment");
            loadData();
        }
    }

    /**
     * Wires the refresh header, the load-more footer and the item listeners; initViews calls it
     * after injection, so refreshLayout is already bound.
     */
    private void setupList(final ListView list) {
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        refreshLayout.setRefreshFooter(new FalsifyFooter(getContext()));
        refreshLayout.setEnableAutoLoadmore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // Refresh restarts from page 1 and hides the no-data view so the list can appear
                // again when data arrives.
                refreshing = true;
                loadingMore = false;
                page = 1;
                if (nodataLayout.getVisibility() == View.VISIBLE) {
                    nodataLayout.setVisibility(View.GONE);
                }
                loadData();
                // Stops the refresh animation after 1.3 s even if no reply has arrived yet; the
                // reply callbacks also stop it.
                list.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishRefresh();
                    }
                }, 1300);
            }
        });

        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout layout) {
                refreshing = false;
                loadingMore = true;
                // Moves to the next page before loading; error and failure undo this increment.
                page++;
                loadData();
                list.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                    }
                }, 1300);
            }
        });
        noMoreView = LayoutInflater.from(getContext()).inflate(R.layout.view_no_more_data, null);
        /**
         * 设置item监听
         */
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Rows in arrears get reminder type 1, rows with expire_day of 30 or less get type 2,
            // and all others open FlowDetailActivity directly. For example, "12" shows the
            // reminder, while "45" or an empty value opens the detail. The footer position equals
            // the row count and is ignored: with 10 rows, 0 to 9 are rows and 10 is the footer.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /**
                 * 点击更多不响应
                 */
                if (position != flowAdapter.getLists().size()) {
                    FlowListBean.FlowList.FlowListDetail bean = (FlowListBean.FlowList.FlowListDetail) flowAdapter.getLists().get(position);
                    if (bean.is_expire) {
                        //欠费
                        showFeeReminder(1, (FlowListBean.FlowList.FlowListDetail) flowAdapter.getLists().get(position));
                    } else {
                        if (!TextUtils.isEmpty(bean.expire_day) && Integer.valueOf(bean.expire_day) <= 30) {
                            //快到期
                            showFeeReminder(2, (FlowListBean.FlowList.FlowListDetail) flowAdapter.getLists().get(position));
                        } else {
                            /**
                             * 跳转到详情页面
                             */
                            Intent intent = new Intent(getContext(), FlowDetailActivity.class);
                            intent.putExtra("flow_detai_id", bean.id);
                            intent.putExtra("flow_detai_sn", bean.sn);
                            intent.putExtra("user_name", bean.user_name);
                            intent.putExtra("device_name", bean.p_name);
                            intent.putExtra("from", 0);
                            intent.putExtra("is_detect", 1);
                            // for_report is passed on from the hosting activity's intent, or false
                            // if absent; the type 2 reminder's close handler sends the same
                            // extras.
                            intent.putExtra("for_report", getActivity().getIntent().getBooleanExtra("for_report", false));
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        /**
         * 设置长按监听
         */
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // Returns true to consume the long press so no click follows; the footer position is
            // skipped, as in the click handler.
            @Override
            public boolean onItemLongClick(AdapterView<?> parcent, View view, int position, long id) {
                // 显示删除弹窗
                if (position != flowAdapter.getLists().size()) {
                    showDeleteDialog(position);
                }
                return true;
            }
        });
    }

    @Override
    @OnClick({R.id.tv_add})
    public void onClick(View v) {
        // The only bound view is the retry button shown in the LOADING_FAIL state; it reloads the
        // current page without resetting it.
        switch (v.getId()) {
            case R.id.tv_add:
                loadData();
                break;
            default:
                break;
        }
    }

    /**
     * Posts status, currentPage and, when set, cid to the flow list endpoint, then applies the
     * reply according to page and the refreshing and loadingMore flags.
     */
    private void loadData() {
        Map<String, String> param = new HashMap<>();
        param.put("status", String.valueOf(status));
        param.put("currentPage", String.valueOf(page));
        if (!TextUtils.isEmpty(cid)) {
            param.put("cid", cid);
        }
        HttpHelper.postRequestWithTag(getContext(), "getElectricityList", ApiEndpoints.backupBaseUrl + ApiEndpoints.flowList, param, 1, new HttpCallBackListener() {
            @Override
            public void success(int tag, String str) {
                dataLoaded = true;
                loadingLayout.setVisibility(View.GONE);
                FlowListBean bean = JSON.parseObject(str, FlowListBean.class);
                // count is the server total, not the size of this page; a missing bean or data
                // gives 0.
                count = bean != null && bean.data != null ? bean.data.count : 0;
                // A total above 10 enables load-more. For example, 25 enables it, while 8 disables
                // it and adds the no-more footer once.
                if (count > 10) {
                    refreshLayout.setEnableLoadmore(true);
                } else {
                    refreshLayout.setEnableLoadmore(false);
                    if (listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(noMoreView);
                    }
                }
                if (bean == null || bean.data == null || bean.data.list == null || bean.data.list.size() == 0) {
                    // An empty first page shows the no-data view and returns before the SUCCESS
                    // state is set.
                    if (page == 1) {  //首页
                        state = FAIL;
                        updateState();
                        return;
                    } else if (loadingMore && page > 1) {
                        if (listView.getFooterViewsCount() == 0) {
                            listView.addFooterView(noMoreView);
                        }
                        refreshLayout.finishLoadmore();
                        refreshLayout.setEnableLoadmore(false);
                    }
                }
                state = SUCCESS;
                updateState();
                // For an empty page, only the animations are stopped, after 1.3 s.
                if (bean == null || bean.data == null || bean.data.list == null || bean.data.list.size() == 0) {
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (refreshing) {
                                refreshLayout.finishRefresh();
                            } else {
                                refreshLayout.finishLoadmore();
                            }
                        }
                    }, 1300);
                } else {
                    // The first non-empty reply creates the adapter around the parsed list itself,
                    // whatever the page. Later page-1 replies replace the list, and later pages
                    // append to it.
                    if (flowAdapter == null) {
                        flowAdapter = new FlowMeterItemAdapter(getContext(), bean.data.list);
                        listView.setAdapter(flowAdapter);
                    } else if (page == 1) {
                        flowAdapter.update(bean.data.list);
                        refreshLayout.finishRefresh();
                        // The no-more footer is removed only on a pull-to-refresh whose total
                        // exceeds 10, so a list that now has more pages can load again.
                        if (refreshing && listView.getFooterViewsCount() > 0 && bean.data.count > 10) {
                            listView.removeFooterView(noMoreView);
                        }
                    } else {
                        flowAdapter.getLists().addAll(bean.data.list);
                        flowAdapter.notifyDataSetChanged();
                        refreshLayout.finishLoadmore();
                    }
                    // Stops whichever animation the current gesture started, as a fallback to the
                    // direct finish calls above.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (refreshing) {
                                refreshLayout.finishRefresh();
                            } else {
                                refreshLayout.finishLoadmore();
                            }
                        }
                    }, 1300);
                }

            }

            @Override
            public void error(int tag) {
                // A server-side error shows the no-data view only when no rows are shown yet, so
                // existing rows stay on screen.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshing) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadmore();
                        }
                    }
                }, 1300);
                loadingLayout.setVisibility(View.GONE);
                dataLoaded = true;
                if (flowAdapter == null || flowAdapter.getLists() == null || flowAdapter.getLists().size() == 0) {
                    state = FAIL;
                    updateState();
                }
                // Undoes the load-more increment so the same page is asked for again: a failed
                // page 3 leaves page at 2, and the next load-more requests 3.
                if (page != 1) page--;
            }

            @Override
            public void failure() {
                // Same steps as error, except that an empty list shows the network-error view with
                // the retry button.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshing) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadmore();
                        }
                    }
                }, 1300);
                loadingLayout.setVisibility(View.GONE);
                dataLoaded = true;
                if (flowAdapter == null || flowAdapter.getLists() == null || flowAdapter.getLists().size() == 0) {
                    state = LOADING_FAIL;
                    updateState();
                }
                if (page != 1) page--;
            }
        });
    }

    // 页面状态
    private static final int SUCCESS = 0;
    /**
     * FAIL shows the empty-data view; LOADING_FAIL shows the network-error view with a retry
     * button.
     */
    private static final int FAIL = 1;
    private static final int LOADING_FAIL = 2;

    /**
     * 更新状态
     **/
    private void updateState() {
        // Switches between the list and the placeholder views. In each state the listener gets
        // count only while the fragment is user-visible, so a hidden tab does not report.
        switch (state) {
            case SUCCESS: //成功
                nodataLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                if (getUserVisibleHint()) {
                    if (loadListener != null) {
                        loadListener.onItemFragmentFinishLoadListener(count);
                    }
                }
                break;
            case FAIL: //数据为空
                listView.setVisibility(View.GONE);
                nodataLayout.setVisibility(View.VISIBLE);
                nodataIcon.setImageResource(R.mipmap.icon_no_order_data);
                String str = getResources().getString(R.string.no_data);
                nodataText.setText(str);
                addButton.setVisibility(View.GONE);
                if (getUserVisibleHint()) {
                    if (loadListener != null) {
                        loadListener.onItemFragmentFinishLoadListener(count);
                    }
                }
                break;
            case LOADING_FAIL:
                listView.setVisibility(View.GONE);
                nodataLayout.setVisibility(View.VISIBLE);
                nodataIcon.setImageResource(R.mipmap.icon_no_net);
                nodataText.setText(getResources().getString(R.string.net_wrong));
                addButton.setText(getResources().getString(R.string.load_aging));
                addButton.setVisibility(View.VISIBLE);
                if (getUserVisibleHint()) {
                    if (loadListener != null) {
                        loadListener.onItemFragmentFinishLoadListener(count);
                    }
                }
                break;
        }
    }

    /**
     * 显示删除弹框
     *
     * @param position 列表位置
     */
    private void showDeleteDialog(final int position) {
        // Builds a confirmation with no title. The positive button deletes the row at position,
        // reading its id from the adapter at tap time, and the negative button only dismisses.
        final ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
        confirmDialog.setTitleVisibility(View.GONE);
        confirmDialog.setMessage(getResources().getString(R.string.confirm_delete));
        confirmDialog.setPositiveButton(getResources().getString(R.string.sure),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                        deleteById(flowAdapter.getLists().get(position).id);
                    }
                });
        confirmDialog.setNegativeButton(getResources().getString(R.string.cancle),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDialog.dismiss();
                    }
                });
    }

    /**
     * 根据id删除设备，成功后发送广播
     */
    private void deleteById(final int id) {
        // On success, shows a toast and broadcasts ACTION_ITEM_REMOVED with the row's id. This
        // method does not change the list; removeItemById removes rows by id. Error and failure
        // are silent.
        Map<String, String> param = new HashMap<>();
        param.put("id", String.valueOf(id));
        HttpHelper.postRequestWithTag(getContext(), "deleteElectricityById", ApiEndpoints.backupBaseUrl + ApiEndpoints.flowDelete, param, 1, new HttpCallBackListener() {
            @Override
            public void success(int tag, String str) {
                Toast.makeText(getContext(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(BroadcastActions.ACTION_ITEM_REMOVED);
                intent.putExtra("id", id);
                getActivity().sendBroadcast(intent);
            }

            @Override
            public void error(int tag) {
            }

            @Override
            public void failure() {
            }
        });
    }

    /**
     * 费用提醒
     *
     * @param type (1: 欠费,2:快到期)
     */
    private void showFeeReminder(final int type, final FlowListBean.FlowList.FlowListDetail bean) {
        // Builds the reminder from dialog_flowmeter_state; type 1 uses fee_reminder1 and any other
        // type uses fee_reminder2.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_flowmeter_state, null, false);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvContent = view.findViewById(R.id.tvContent);
        ImageView ivClose = view.findViewById(R.id.ivClose);
        tvTitle.setText(R.string.friendly_reminder);
        if (type == 1) tvContent.setText(R.string.fee_reminder1);
        else tvContent.setText(R.string.fee_reminder2);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Only the near-expiry reminder leads on to the detail page after closing; an
                // arrears reminder just closes.
                if (type != 1 && bean != null) {
                    Intent intent = new Intent(getContext(), FlowDetailActivity.class);
                    intent.putExtra("flow_detai_id", bean.id);
                    intent.putExtra("flow_detai_sn", bean.sn);
                    intent.putExtra("user_name", bean.user_name);
                    intent.putExtra("device_name", bean.p_name);
                    intent.putExtra("from", 0);
                    intent.putExtra("is_detect", 1);
                    intent.putExtra("for_report", getActivity().getIntent().getBooleanExtra("for_report", false));
                    startActivity(intent);
                }
            }
        });
        // The dialog is stored before it is shown so the close handler, which runs later, can
        // dismiss it; touching outside does not close it.
        dialog = AppUtils.createCenterDialog(getActivity(), view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page that initData started.
        MobclickAgent.onPageEnd("FlowItemFragment");
    }

    /**
     * 根据cid，从第一页重新加载数据
     */
    public void applyCid(String cid) {
        // Restarts at page 1 with the new cid; a null or empty cid drops the cid parameter from
        // the request.
        page = 1;
        this.cid = cid;
        loadData();
    }

    /**
     * Same steps as applyCid.
     */
    public void filterByCid(String cid) {
        page = 1;
        this.cid = cid;
        loadData();
    }

    /**
     * 根据id移除列表数据
     */
    public void removeItemById(int id) {
        // Does nothing before the first successful load or when the list is empty.
        if (flowAdapter == null || flowAdapter.getLists() == null || flowAdapter.getLists().size() == 0) return;
        int position = -1;
        // Linear search; only the first row with a matching id is removed.
        for (int i = 0; i < flowAdapter.getLists().size(); i++) {
            if (flowAdapter.getLists().get(i).id == id) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            flowAdapter.getLists().remove(position);
            flowAdapter.notifyDataSetChanged();
            // count follows the server total, so each removal lowers it by one; reaching 0
            // switches to the no-data view, for example when the only remaining device is removed.
            count--;
            if (count == 0) { //显示暂无数据的视图
                state = FAIL;
                updateState();
            } else {  //显示列表
                state = SUCCESS;
                updateState();
            }
        }
    }
}
