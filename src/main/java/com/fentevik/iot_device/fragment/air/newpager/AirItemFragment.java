/*
 * Shows one page-by-page list of devices fetched from the server, optionally filtered by a status
 * value and a cid, with pull-to-refresh and load-more driven by a SmartRefresh layout. Each
 * request in loadList reads the shared page, refreshing and loadingMore fields set by the refresh
 * listeners, and its callback fills or extends the adapter, switches between the list, no-data and
 * network-error views, and reports the total to the host listener. Tapping a row opens the detail
 * screen, possibly after a fee reminder, and a long press leads to a delete request that
 * broadcasts the deleted id. Fields set by newInstance must be in place before the first load, and
 * views must be injected before the refresh setup touches them.
 */
package com.fentevik.iot_device.fragment.air.newpager;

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
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.activity.compressor.AirDetailActivity;
import com.fentevik.iot_device.adapter.airdevice.AirItemAdapter;
import com.fentevik.iot_device.bean.airdevice.AirListBean;
import com.fentevik.iot_device.config.ApiEndpoints;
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

/**
 * One pager page of devices for a single status/cid pair.
 */
public class AirItemFragment extends BaseFragment implements View.OnClickListener {

    @ViewInject(R.id.list_nodata_rl)
    RelativeLayout noDataLayout;
    @ViewInject(R.id.air_nodata_iv)
    ImageView noDataImage;
    @ViewInject(R.id.tv_no_data)
    TextView noDataText;
    @ViewInject(R.id.tv_add)
    TextView addButton;
    protected AirItemAdapter itemAdapter;
    /**
     * 是否加载过
     */
    public boolean loaded;
    /**
     * One-based page number sent as currentPage; load-more increments it, a refresh or cid change
     * resets it to 1, and a failed request steps it back.
     */
    private int page;
    /**
     * Set by the refresh listener and cleared by load-more; the delayed runnables in loadList use
     * it to choose between finishRefresh and finishLoadmore.
     */
    private boolean refreshing;
    private boolean loadingMore;
    @ViewInject(R.id.ptrlistview)
    private ListView listView;
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout refreshLayout;

    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;

    /**
     * Optional filters; loadList leaves each one out of the request when it is empty.
     */
    private String cid;
    private String title;
    private String type;//状态
    private AirMeterItemAdapter meterAdapter;
    /**
     * Total number of matching items reported by the server, not the number shown; initData skips
     * reloading when it is nonzero, and removeById decrements it.
     */
    private int total;

    /**
     * Host callback that receives total after a load completes; updateViewState checks it for null
     * before calling.
     */
    private OnItemFragmentFinishLoadListener finishLoadListener;

    public int getTotal() {
        return total;
    }

    /**
     * 提供给fragment的静态实例化方法
     */
    public static BaseFragment newInstance(Bundle bundle, OnItemFragmentFinishLoadListener listener) {
        // Reads the pager bean stored under "bundleBean"; the visible title is set only when
        // non-empty, while the title field copies the value as is.
        AirItemFragment itemFragment = new AirItemFragment();
        if (bundle != null) {
            AirMeterSectionsPagerBean bean = (AirMeterSectionsPagerBean) bundle.getSerializable("bundleBean");
            if (bean != null) {
                if (!TextUtils.isEmpty(bean.title)) {
                    itemFragment.setTitle(bean.title);
                }
                itemFragment.title = bean.title;
                itemFragment.cid = bean.cid;
                itemFragment.type = bean.type;
            }
        }
        itemFragment.finishLoadListener = listener;
        return itemFragment;
    }

    @Override
    public void initVariables(Bundle bundle) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Sets the force-load flag before the base class handles the visibility change, so the
        // flag is already set when that handling runs.
        setForceLoad(true);
        super.setUserVisibleHint(isVisibleToUser);
    }


    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_new_flow, container, false);
        // Injection must come first because initRefresh and every later method use the injected
        // refreshLayout, listView and no-data views.
        ViewUtils.inject(AirItemFragment.this, v);
        initRefresh(listView);
        return v;
    }

    private void initRefresh(final ListView list) {
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        // The footer is the placeholder kind; when load-more is off, an inflated no-more-data view
        // added as a list footer gives the end-of-list feedback instead.
        refreshLayout.setRefreshFooter(new FalsifyFooter(getContext()));
        refreshLayout.setEnableAutoLoadmore(true);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // A refresh always restarts from page 1 and hides any no-data view so the list can
                // reappear when data comes back.
                refreshing = true;
                loadingMore = false;
                page = 1;
                if (noDataLayout.getVisibility() == View.VISIBLE) {
                    noDataLayout.setVisibility(View.GONE);
                }
                loadList();
                // Ends the header animation after 1.3 seconds whatever the response, so a slow or
                // lost request does not leave it spinning; the callback schedules its own finish
                // as well.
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
                // Advances to the next page before requesting it; if the request fails, error and
                // failure step the page back so the next attempt asks for the same page again.
                page = page + 1;
                loadList();
                list.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.finishLoadmore();
                    }
                }, 1300);
            }
        });

        // Inflated once here and reused; loadList adds it as a list footer only when the list has
        // no footer yet, so it never appears twice.
        noMoreView = LayoutInflater.from(getContext()).inflate(R.layout.view_no_more_data, null);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When the no-more footer is attached, its position equals the item count, so taps
                // on it are ignored.
                if (position >= meterAdapter.getLists().size()) {
                    return;
                }
                AirListBean.AirList.AirListDetail detail = meterAdapter.getLists().get(position);
                // Expired items only show reminder 1 and do not navigate. Items with expire_day at
                // or below 30 show reminder 2 and open the detail screen when it is closed; for
                // example "12" gives the reminder, while "45" or an empty value opens the detail
                // screen at once.
                if (detail.is_expire) {
                    showExpireDialog(1, meterAdapter.getLists().get(position));
                } else {
                    if (!TextUtils.isEmpty(detail.expire_day) && Integer.valueOf(detail.expire_day) <= 30) {
                        showExpireDialog(2, meterAdapter.getLists().get(position));
                    } else {
                        Intent intent = new Intent(getContext(), AirDetailActivity.class);
                        intent.putExtra("air_id", meterAdapter.getLists().get(position).id);
                        intent.putExtra("air_name", meterAdapter.getLists().get(position).name);
                        intent.putExtra("user_name", meterAdapter.getLists().get(position).user);
                        startActivity(intent);
                    }
                }
            }
        });

        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Skips the footer position, whose index equals the item count.
                if (position != meterAdapter.getLists().size()) {
                    showDeleteConfirm(position);
                }
                // Returning true consumes the long press, so the item click handler does not also
                // fire.
                return true;
            }
        });
    }

    @Override
    protected void initData() {
        // A nonzero total means an earlier load already filled this page, so only the cached total
        // is reported and no request is sent.
        if (total != 0) {
            finishLoadListener.onItemFragmentFinishLoadListener(total);
        } else {
            // Starts the loading animation, which stays visible until any callback of the first
            // request hides loadingLayout.
            CustomGifView gifView = (CustomGifView) loadingLayout.findViewById(R.id.home_loading_gif);
            gifView.setMovieResource(R.drawable.loading_gif);
            page = 1;
            MobclickAgent.onPageStart("AirItemFragment");
            loadList();
        }
    }


    @Override
    protected void setDefaultFragmentTitle(String title) {
    }

    @Override
    @OnClick({R.id.tv_add})
    public void onClick(View v) {

        // tv_add is the retry button shown in the network-error state; it reloads the current page
        // without resetting it.
        switch (v.getId()) {
            case R.id.tv_add:
                loadList();
                break;
            default:
                break;
        }
    }


    /**
     * 获得设备列表
     */
    private void loadList() {
        // Builds the form parameters from the current page and filters; status and cid are sent
        // only when non-empty.
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(type)) {
            map.put("status", type);
        }
        map.put("currentPage", String.valueOf(page));
        if (!TextUtils.isEmpty(cid)) {
            map.put("cid", cid);
        }

        HttpHelper.postRequestWithTag(getContext(), "getElectricityList", ApiEndpoints.baseUrl + ApiEndpoints.compressorList, map, 1, new HttpCallBackListener() {
            @Override
            public void success(int code, String json) {
                loaded = true;
                loadingLayout.setVisibility(View.GONE);
                AirListBean bean = JSON.parseObject(json, AirListBean.class);
                if (bean != null && bean.data != null) {
                    // Total is kept even when the returned list is empty, so the host can show a
                    // count of 0.
                    total = bean.data.total;
                }

                // Load-more is allowed only when the server reports more than 10 items in total.
                // For example, a total of 8 disables it and attaches the no-more footer, while a
                // total of 25 keeps it enabled.
                if (bean != null && bean.data != null && bean.data.total > 10) {
                    refreshLayout.setEnableLoadmore(true);
                } else {
                    refreshLayout.setEnableLoadmore(false);
                    if (listView.getFooterViewsCount() == 0) {
                        listView.addFooterView(noMoreView);
                    }
                }

                // An empty result on page 1 switches to the no-data view and stops here. On a
                // later page during load-more, it adds the footer and turns load-more off, then
                // falls through so the list already shown stays visible.
                if (bean == null || bean.data == null || bean.data.list == null || bean.data.list.size() == 0) {
                    //暂无数据
                    if (page == 1) {
                        state = 1;
                        updateViewState();
                        return;
                    } else {
                        if (loadingMore) {
                            if (page > 1) {
                                if (listView.getFooterViewsCount() == 0) {
                                    listView.addFooterView(noMoreView);
                                }
                                refreshLayout.finishLoadmore();//结束加载更多
                                refreshLayout.setEnableLoadmore(false);//不允许再加载更多
                            }
                        }
                    }
                }

                // Reached for non-empty results and for empty later pages, so the list view stays
                // visible with its existing rows.
                state = 0;
                updateViewState();

                // Nothing to add for an empty later page; only end the pending refresh or
                // load-more animation.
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
                    return;
                }

                // The first successful response creates the adapter, whatever the page. After
                // that, page 1 replaces the contents (refresh or cid change) and later pages are
                // appended.
                if (meterAdapter == null) {
                    meterAdapter = new AirMeterItemAdapter(getContext(), bean.data.list);
                    listView.setAdapter(meterAdapter);
                } else if (page == 1) {
                    meterAdapter.update(bean.data.list);
                    refreshLayout.finishRefresh();//结束刷新
                    // After a refresh that again reports more than 10 items, the footer from an
                    // earlier short result is removed because load-more is possible once more.
                    if ((refreshing && listView.getFooterViewsCount() > 0) && bean.data.total > 10) {

                        listView.removeFooterView(noMoreView);
                    }
                } else {
                    meterAdapter.getLists().addAll(bean.data.list);
                    meterAdapter.notifyDataSetChanged();
                    refreshLayout.finishLoadmore();
                }

                // Delayed finish for whichever gesture started this request, matching the 1.3
                // second delay the listeners use.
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

            @Override
            public void error(int code) {
                // On an error response the animation is ended the same way, and the no-data view
                // is shown only if nothing is listed yet, so rows already on screen stay visible.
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
                loaded = true;
                if (meterAdapter == null || meterAdapter.getLists() == null || meterAdapter.getLists().size() == 0) {
                    state = 1;
                    updateViewState();
                }
                // Rolls back the increment made by load-more; for example, if page 3 fails the
                // page goes back to 2, and the next load-more asks for page 3 again.
                if (page != 1) {
                    page--;
                }
            }

            @Override
            public void failure() {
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
                loaded = true;
                if (meterAdapter == null || meterAdapter.getLists() == null || meterAdapter.getLists().size() == 0) {
                    // A failed request with nothing listed shows the network-error view (state 2),
                    // the only state that shows the retry button.
                    state = 2;
                    updateViewState();
                }
                if (page != 1) {
                    page--;
                }
            }
        });
    }

    private View noMoreView;
    private Dialog dialog;

    /**
     * Type 1 is the expired reminder and only closes the dialog; any other type closes it and then
     * opens the detail screen for the given item.
     */
    private void showExpireDialog(final int type, final AirListBean.AirList.AirListDetail detail) {
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_flowmeter_state, null, false);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
        ImageView ivClose = (ImageView) view.findViewById(R.id.ivClose);

        tvTitle.setText(R.string.friendly_reminder);
        if (type == 1) {
            tvContent.setText(R.string.fee_reminder1);
        } else {
            tvContent.setText(R.string.fee_reminder2);
        }
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (type != 1) {
                    if (detail != null) {
                        Intent intent = new Intent(getContext(), AirDetailActivity.class);
                        intent.putExtra("air_id", detail.id);
                        intent.putExtra("air_name", detail.name);
                        intent.putExtra("user_name", detail.user);
                        startActivity(intent);
                    }
                }
            }
        });
        // Kept in a field so the close icon's listener can dismiss it; touching outside does not
        // close it, so the close icon is the way out.
        dialog = AppUtils.createCenterDialog(getActivity(), view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 更新当前状态
     */
    private void updateViewState() {
        // State 0 shows the list, 1 the no-data view, and 2 the network-error view with a retry
        // button; each case reports total to the host only while this page is visible to the user.
        switch (state) {
            case 0:
                noDataLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                if (getUserVisibleHint() && finishLoadListener != null) {
                    finishLoadListener.onItemFragmentFinishLoadListener(total);
                }
                break;
            case 1:
                listView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                noDataImage.setImageResource(R.mipmap.icon_no_order_data);
                String tips = getContext().getResources().getString(R.string.no_data);
                noDataText.setText(tips);
                addButton.setVisibility(View.GONE);
                if (getUserVisibleHint() && finishLoadListener != null) {
                    finishLoadListener.onItemFragmentFinishLoadListener(total);
                }
                break;
            case 2:
                listView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
                noDataImage.setImageResource(R.mipmap.icon_no_net);
                noDataText.setText(getContext().getResources().getString(R.string.net_wrong));
                addButton.setText(getContext().getResources().getString(R.string.load_aging));
                addButton.setVisibility(View.VISIBLE);
                if (getUserVisibleHint() && finishLoadListener != null) {
                    finishLoadListener.onItemFragmentFinishLoadListener(total);
                }
                break;
        }
    }


    /**
     * 删除
     */
    private void showDeleteConfirm(final int position) {
        // Builds a confirm dialog with no title; the positive button deletes the row at the
        // position captured at long-press time.
        final ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
        confirmDialog.setTitleVisibility(View.GONE);
        confirmDialog.setMessage(getContext().getResources().getString(R.string.confirm_delete));
        confirmDialog.setPositiveButton(getContext().getResources().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
                // The id is read from the adapter when the button is clicked, using the captured
                // position.
                deleteItem(meterAdapter.getLists().get(position).id);
            }
        });
        confirmDialog.setNegativeButton(getContext().getResources().getString(R.string.cancle), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * 删除
     */
    private void deleteItem(final int id) {
        // Sends only the item id. On success it shows a toast and broadcasts deleteAirItemAction
        // with that id; the row is not removed here, and removeById is the method that drops a row
        // by id.
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(id));
        HttpHelper.postRequestWithTag(getContext(), "deleteElectricityById", ApiEndpoints.baseUrl + ApiEndpoints.compressorDelete, map, 1, new HttpCallBackListener() {
            @Override
            public void success(int code, String json) {
                Toast.makeText(getContext(), R.string.delete_success, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(BroadcastActions.deleteAirItemAction);
                intent.putExtra("id", id);
                getActivity().sendBroadcast(intent);
            }

            @Override
            public void error(int code) {

            }

            @Override
            public void failure() {
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page that initData starts with onPageStart under the same name.
        MobclickAgent.onPageEnd("AirItemFragment");
    }

    /**
     * 修改Item的cid
     */
    public void setCid(String cid) {
        // Resetting page to 1 makes the response replace the adapter contents instead of
        // appending; refreshing and loadingMore keep their previous values, which decide the
        // delayed finish call.
        this.page = 1;
        this.cid = cid;
        loadList();
    }

    /**
     * 设置cid并刷新
     */
    public void refreshWithCid(String cid) {
        // Does the same as setCid: stores the new cid, restarts from page 1, and requests it.
        this.page = 1;
        this.cid = cid;
        loadList();
    }

    /**
     * 定点删除方法
     */
    public void removeById(int id) {
        // Nothing to remove until the adapter holds at least one item.
        if (meterAdapter == null || meterAdapter.getLists() == null || meterAdapter.getLists().size() == 0) {
            return;

        }
        // Linear search for the first row with the given id; if the id is not present, neither the
        // list nor total changes.
        int index = -1;
        for (int i = 0; i < meterAdapter.getLists().size(); i++) {
            if (meterAdapter.getLists().get(i).id == id) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            meterAdapter.getLists().remove(index);
            meterAdapter.notifyDataSetChanged();

            // Total drops by one together with the row, and reaching 0 switches to the no-data
            // view. For example, removing the only item of a total of 1 shows "no data", while a
            // total of 5 becomes 4 and the list stays visible.
            total--;
            if (total == 0) {
                state = 1;
                updateViewState();
            } else {
                state = 0;
                updateViewState();
            }
        }
    }

}
