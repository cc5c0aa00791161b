/*
 * Shows a paged, pull-to-refresh list of business records of one type and lets the user sort it,
 * filter it, delete rows, open a record, add one or search. Every load goes through
 * loadBusinessList, which posts the current page and filter fields, and handleListResponse, which
 * either appends the returned rows to businessList or shows the empty, no-more-data or login path.
 * Reload paths (retry, sort change, filter confirm, returning from add or edit, an EventBus event)
 * reset page to 1 and clear businessList before loading, while pull-up only increments page so new
 * rows are appended. The screening popup edits a separate set of pending fields, the confirm
 * button copies them into the committed filter fields, and every dismissal resets the pending set,
 * so the next opening rebuilds it from the committed values. The activity registers with EventBus
 * in initData and unregisters in onDestroy.
 */
package com.fentevik.iot_device.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.fentevik.iot_device.R;
import com.fentevik.iot_device.adapter.BusinessItemAdapter;
import com.fentevik.iot_device.adapter.BusinessTypePopAdapter;
import com.fentevik.iot_device.adapter.SingleSelectAdapter;
import com.fentevik.iot_device.adapter.singleselect.SingleSelectAdapterForBusinessStatus;
import com.fentevik.iot_device.app.MyApplication3;
import com.fentevik.iot_device.bean.BusinessBean;
import com.fentevik.iot_device.bean.CommonRespBean;
import com.fentevik.iot_device.bean.SampleBean1;
import com.fentevik.iot_device.bean.UserMsgBean.UserMsgDetail.UserMsg.FollowsBean;
import com.fentevik.iot_device.config.ApiEndpoints;
import com.fentevik.iot_device.function.crm.order.activity.EmployeeSelectActivity;
import com.fentevik.iot_device.httphelp.HttpCallBackListener;
import com.fentevik.iot_device.httphelp.HttpCallBackListener2;
import com.fentevik.iot_device.httphelp.HttpHelper;
import com.fentevik.iot_device.utils.AppUtils;
import com.fentevik.iot_device.utils.NetworkUtils;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.fentevik.iot_device.view.CustomActionBar;
import com.fentevik.iot_device.view.CustomGifView;
import com.fentevik.iot_device.view.ConfirmDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 业务列表
 */

public class BusinessActivity extends Activity {

    @ViewInject(R.id.loading_lay)
    private RelativeLayout loadingLayout;
    @ViewInject(R.id.business_nodata_rl)
    private RelativeLayout noDataLayout;
    @ViewInject(R.id.action_bar)
    private CustomActionBar actionBar;
    @ViewInject(R.id.business_listview)
    private PullToRefreshListView listView;
    @ViewInject(R.id.actionbar_back)
    private ImageView backButton;
    @ViewInject(R.id.actionbar_search)
    private ImageView searchButton;
    @ViewInject(R.id.actionbar_add_device1)
    private ImageView addButton;
    @ViewInject(R.id.business_sort_tv)
    private TextView sortText;
    @ViewInject(R.id.business_sort_arrow)
    private ImageView sortArrow;
    @ViewInject(R.id.no_net_rl)
    private RelativeLayout noNetLayout;
    @ViewInject(R.id.business_sel_key_ll)
    private LinearLayout selectLayout;
    @ViewInject(R.id.business_content)
    private LinearLayout contentLayout;

    // 侧边菜单选择第一项状态
    private int statusFilter;
    /**
     * Status picked in the screening popup; it becomes statusFilter only when the confirm button
     * is pressed, and resetScreening sets it back to 0.
     */
    private int pendingStatus;
    /**
     * 0 means no follower filter, in which case loadBusinessList leaves followID out of the
     * request.
     */
    private int followerFilter; // 筛选的跟单人id
    private String selectedFollowerName; // 筛选的跟单人名字
    private int customerTypeFilter; // 筛选的客户类型：1：老客户，2：新客户
    /**
     * Pending follower id, follower name and customer type from the screening popup, copied into
     * the committed fields on confirm and cleared by resetScreening.
     */
    private int pendingFollowerId;
    private String pendingFollowerName;
    private int pendingCustomerType;
    /**
     * Sent as the sort parameter on every request; it starts at 0 and changes only when a row of
     * the sort popup is chosen.
     */
    private int sortId; // 排序的id
    /**
     * One-based page number sent with each request; pull-up increments it and every other reload
     * path sets it back to 1.
     */
    public int page = 1;
    /**
     * Read from the launching intent with a default of 0; the title uses the energy-saving label
     * only when this is 1 and the product-sale label for any other value.
     */
    private int businessType; // 节能：1，产品销售：2
    /**
     * Committed time filter, one of the ids 0 to 3 from timeOptions; 0 leaves followTime out of
     * the request.
     */
    private int timeFilter;
    private int pendingTimeFilter;

    private BusinessItemAdapter businessAdapter;
    /**
     * Last successful response; its total drives the title count and is decremented locally after
     * each delete.
     */
    private BusinessBean businessBean;
    /**
     * Rows from every loaded page, in load order; the item adapter is given this list, and click
     * positions are read from it.
     */
    private List<BusinessBean.Business.BusinessList> businessList = new ArrayList<>();
    /**
     * Status and sort options are rebuilt from each successful response and stay null until the
     * first one arrives.
     */
    private List<BusinessBean.Business.BusinessTypeSmallBean> statusList;
    private List<BusinessBean.Business.BusinessSortBean> sortList;
    /**
     * Tracks whether the sort popup was opened by the sort header, so a second tap closes it and
     * the arrow rotates back.
     */
    private boolean sortPopupShowing = false;
    /**
     * isPullDown makes the next response clear the list before adding rows; isLoadingMore decides
     * between the empty view and a no-more-data toast when a page comes back empty.
     */
    protected boolean isPullDown, isLoadingMore;

    private PopupWindow sortPopup, screeningPopup; // 排序弹窗，筛选弹窗
    private BusinessTypePopAdapter sortPopAdapter;

    private Dialog statusDialog, timeDialog; // 状态选择dialog，时间选择dialog
    /**
     * Inflated once in initData and reused by every screening popup, so its views keep their text
     * and listeners between openings.
     */
    private View slidingMenuView; // 侧边栏状态布局文件
    private TextView statusText, followerText, oldCustomerText, newCustomerText, timeText; // 状态控件，关联跟单人控件，客户类型，时间相关的控件
    private List<SampleBean1> timeOptions;
    private ImageView followerDeleteIcon, oldCustomerIcon, newCustomerIcon;

    /**
     * followsSelection is handed to the employee picker; savedFollows keeps the selection from the
     * last confirm so a later opening can restore it.
     */
    private ArrayList<FollowsBean> followsSelection, savedFollows;

    /**
     * Follower id and name returned by the employee picker with result code 2010.
     */
    private String followerId, followerName;

    // 全部
    private String allText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ViewUtils.inject must run before initData because initData configures the injected list
        // view, and initData must run before loading because it reads businessType from the
        // intent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business);
        ViewUtils.inject(this);
        MyApplication3.getInstance().addActivity(this);
        initData();
        actionBar.initialize(this);
        backButton.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
        searchButton.setVisibility(View.VISIBLE);
        // The loading layout holds an animated GIF view, which is given its movie resource here
        // before the first load starts.
        CustomGifView gifView = (CustomGifView) loadingLayout
                .findViewById(R.id.home_loading_gif);
        gifView.setMovieResource(R.drawable.loading_gif);
        checkNetworkAndLoad();
    }

    /**
     * Shows the content and filter bar and loads with the committed status when a network is
     * available, otherwise hides everything but the no-network layout. It does not touch page or
     * businessList, so callers reset them first.
     */
    private void checkNetworkAndLoad() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            noNetLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            selectLayout.setVisibility(View.VISIBLE);
            loadBusinessList(statusFilter);
        } else {
            loadingLayout.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.GONE);
            selectLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            noNetLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {
        allText = getResources().getString(R.string.all);
        EventBus.getDefault().register(this);
        businessType = getIntent().getIntExtra("business_type", 0);
        slidingMenuView = LayoutInflater.from(this).inflate(
                R.layout.business_sliding_menu, null);

        // The ids 0 to 3 of these options are the values later sent as followTime; id 0 stands for
        // no time filter.
        timeOptions = new ArrayList<>();
        SampleBean1 all = new SampleBean1();
        SampleBean1 tenDay = new SampleBean1();
        SampleBean1 fifteenDay = new SampleBean1();
        SampleBean1 month = new SampleBean1();
        all.name = allText;
        all.id = 0;
        tenDay.name = getResources().getString(R.string.exceed_ten_day);
        tenDay.id = 1;
        fifteenDay.name = getResources().getString(R.string.exceed_fifteen_day);
        fifteenDay.id = 2;
        month.name = getResources().getString(R.string.exceed_one_month);
        month.id = 3;
        timeOptions.add(all);
        timeOptions.add(tenDay);
        timeOptions.add(fifteenDay);
        timeOptions.add(month);
        // Sets up the pull-to-refresh list through the shared helper before the two-direction
        // refresh listener below is attached to it.
        AppUtils.setupPullToRefresh(listView, this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Pull-down sets isPullDown so handleListResponse clears the old rows before
                // adding page 1.
                isPullDown = true;
                isLoadingMore = false;
                if (NetworkUtils.isNetworkAvailable(BusinessActivity.this)) {
                    page = 1;
                    loadBusinessList(statusFilter);
                } else {
                    Toast.makeText(BusinessActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }

                // The refresh indicator is closed after a fixed 1300 ms whether or not the request
                // has finished or even started.
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                    }
                }, 1300);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // Pull-up marks a load-more; page is incremented only when a network is available,
                // so with page 2 loaded a successful pull-up requests page 3, while an offline
                // pull-up leaves page at 2.
                isPullDown = false;
                isLoadingMore = true;
                if (NetworkUtils.isNetworkAvailable(BusinessActivity.this)) {
                    page++;
                    loadBusinessList(statusFilter);
                } else {
                    Toast.makeText(BusinessActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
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

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


    /**
     * 获取列表
     * page 页数
     * businessType 1：节能，2：产品销售
     * step：状态
     * followID 筛选主负责人的id
     * sort 排序
     * followTime 超时/好久无人跟进筛选（1：10天/2：15天/3：一个月）
     * type 客户类型(1：老客户，2：新客户)
     */
    private void loadBusinessList(int step) {
        // Page, businessType, step and sort are always sent; followTime, followID and type are
        // added only when non-zero. For example, with timeFilter 2, followerFilter 0 and
        // customerTypeFilter 1 the map gets followTime=2 and type=1 but no followID.
        HashMap<String, String> postData = new HashMap<>();
        postData.put("page", String.valueOf(page));
        postData.put("businessType", String.valueOf(businessType));
        postData.put("step", String.valueOf(step));
        postData.put("sort", String.valueOf(sortId));
        if (timeFilter != 0) {
            postData.put("followTime", String.valueOf(timeFilter));
        }
        if (followerFilter != 0) {
            postData.put("followID", String.valueOf(followerFilter));
        }
        if (customerTypeFilter != 0) {
            postData.put("type", String.valueOf(customerTypeFilter));
        }
        Log.e("test", postData.toString());
        // Request code 0 is passed along with the data; the callback ignores it and routes every
        // success body to handleListResponse.
        HttpHelper.postRequestWithCallback2(this, ApiEndpoints.baseUrl + ApiEndpoints.businessList, postData, 0, new HttpCallBackListener2() {
            @Override
            public void success(int requestCode, String responseStr) {
                loadingLayout.setVisibility(View.GONE);
                handleListResponse(responseStr);
            }

            @Override
            public void error(HttpException error) {
                // An exception code of 0 is handled as a lost connection and switches to the
                // no-network layout; any other code only shows a toast and keeps the current list.
                if (error.getExceptionCode() == 0) {
                    contentLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.GONE);
                    noNetLayout.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(BusinessActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
                }
                // The loading layout is hidden on every error path as well as on success.
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    protected void handleListResponse(String responseStr) {
        // The body is parsed once as the common response to read code and msg, and parsed again as
        // BusinessBean only when code is 0.
        CommonRespBean respBean = JSON.parseObject(responseStr, CommonRespBean.class);
        if (respBean.code == 0) {
            businessBean = JSON.parseObject(responseStr, BusinessBean.class);
            if (businessType == 1) {
                // The title shows the server total in brackets, so a total of 12 gives the
                // energy-saving label followed by (12).
                actionBar.updateActionBarTitle(getResources().getString(R.string.energy_saving) + "(" + businessBean.data.total + ")");
            } else {
                actionBar.updateActionBarTitle(getResources().getString(R.string.product_sale) + "(" + businessBean.data.total + ")");
            }
            // Only a pull-down clears here; the other reload paths clear businessList themselves
            // before calling loadBusinessList, and pull-up keeps it so rows are appended.
            if (isPullDown) {
                businessList.clear();
            }

            // Options are replaced on each success, so the status picker and a newly built sort
            // popup use the options from the latest response.
            statusList = new ArrayList<>();
            sortList = new ArrayList<>();
            statusList.addAll(businessBean.data.stepList);
            sortList.addAll(businessBean.data.sortList);

            if (businessBean.data.list.size() > 0) {
                noDataLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                businessList.addAll(businessBean.data.list);
                // A new adapter is created on the first non-empty response and after a sort change
                // sets businessAdapter to null; otherwise the existing adapter is refreshed with
                // the same list.
                if (businessAdapter == null) {
                    businessAdapter = new BusinessItemAdapter(BusinessActivity.this, businessList);
                    listView.setAdapter(businessAdapter);
                } else {
                    businessAdapter.update(businessList);
                }

                // 点击条目查看详情
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Intent intent = new Intent(BusinessActivity.this, BusinessDetaiActivity.class);
                        // Click positions are shifted by one relative to businessList, so row i
                        // reads index i - 1.
                        intent.putExtra("business_id", businessList.get(i - 1).id); // 商机id
                        intent.putExtra("customer_id", businessList.get(i - 1).cid); // 客户id
                        intent.putExtra("business_cName", businessList.get(i - 1).companyName); // 公司名
                        intent.putExtra("business_type", businessType); // 节能或者是产品销售类型
                        intent.putExtra("business_status", businessList.get(i - 1).status);
                        // Request code 2 is not checked; onActivityResult switches on the result
                        // code, so a detail screen returning 1000 to 1002 triggers a reload.
                        startActivityForResult(intent, 2);
                    }
                });

                listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // Returning true consumes the long press; the same one-position shift is
                        // applied before the row index is passed on.
                        showDeleteConfirm(i - 1);
                        return true;
                    }
                });
            } else {
                // An empty page shows the empty view on a fresh load or when page is 1 or less,
                // and only a toast when loading more. For example, an empty page 3 from pull-up
                // keeps the rows already shown.
                if (!isLoadingMore || page <= 1) {
                    contentLayout.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(this, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (respBean.code == 404) {
            // Code 404 clears the stored mobile value, opens the login screen and finishes this
            // activity.
            Toast.makeText(this, respBean.msg, Toast.LENGTH_SHORT).show();
            PrefsUtils.putValue(BusinessActivity.this, "mobile", "");
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, respBean.msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 删除业务
     */
    private void deleteBusiness(int id, final int position) {
        // Deletes one record on the server; on success it removes the adapter item at position
        // from businessList, lowers the local total and updates the title and empty view. Position
        // must still refer to the same row when the response arrives.
        HashMap<String, String> postData = new HashMap<>();
        postData.put("id", String.valueOf(id));
        HttpHelper.postRequest(BusinessActivity.this, ApiEndpoints.baseUrl + ApiEndpoints.businessDelete, postData, 1, new HttpCallBackListener() {
            @Override
            public void success(int requestCode, String responseStr) {
                CommonRespBean respBean = JSON.parseObject(responseStr, CommonRespBean.class);
                if (respBean.code == 0) {
                    businessList.remove(businessAdapter.getItem(position));
                    businessAdapter.update(businessList);
                    Toast.makeText(BusinessActivity.this, R.string.delete_success, Toast.LENGTH_SHORT).show();
                    // The count is kept locally instead of reloading, so a total of 1 drops to 0
                    // and switches to the empty view.
                    businessBean.data.total--;
                    if (businessBean.data.total == 0) {
                        contentLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    if (businessType == 1) {
                        actionBar.updateActionBarTitle(getResources().getString(R.string.energy_saving) + "(" + businessBean.data.total + ")");
                    } else {
                        actionBar.updateActionBarTitle(getResources().getString(R.string.product_sale) + "(" + businessBean.data.total + ")");
                    }
                } else {
                    Toast.makeText(BusinessActivity.this, respBean.msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(int errorCode) {

            }

            @Override
            public void failure() {
                Toast.makeText(BusinessActivity.this, R.string.net_wrong, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showDeleteConfirm(final int position) {
        // Builds a confirmation dialog without a title; the positive button closes it and then
        // deletes the row, and the negative button only closes it.
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitleVisibility(View.GONE);
        confirmDialog.setMessage(getResources().getString(R.string.confirm_delete));
        confirmDialog.setPositiveButton(getResources().getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
                // The record id is read from businessList when the button is pressed, not when the
                // dialog is built.
                deleteBusiness(businessList.get(position).id, position);
            }
        });

        confirmDialog.setNegativeButton(getResources().getString(R.string.cancle), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Bound through the xUtils OnClick annotation to the listed view ids and dispatched by view
     * id.
     */
    @OnClick({R.id.actionbar_back, R.id.business_sort_rl, R.id.business_screening_rl, R.id.net_try,
            R.id.actionbar_add_device1, R.id.actionbar_search})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                onBackPressed();
                break;
            case R.id.business_sort_rl:
                // The header works as a toggle; when closing, it dismisses the popup only if it is
                // actually showing.
                if (sortPopupShowing) {
                    if (sortPopup != null) {
                        if (sortPopup.isShowing()) {
                            sortPopup.dismiss();
                        }
                    }
                    sortPopupShowing = false;
                } else {
                    // Before the first successful response there are no sort options, so the tap
                    // does nothing and returns before the arrow is rotated.
                    if (sortList == null) {
                        return;
                    } else {
                        showSortPopup(sortList);
                        sortPopupShowing = true;
                    }
                }
                // The arrow points up while the popup is open and down when it is closed.
                rotateSortArrow(sortPopupShowing);
                break;
            case R.id.business_screening_rl:
                if (screeningPopup != null && screeningPopup.isShowing()) {
                    screeningPopup.dismiss();
                } else {
                    showScreeningPopup();
                }
                break;
            case R.id.net_try:
                // Retry starts from page 1 with an empty list and checks the network again before
                // loading.
                page = 1;
                businessList.clear();
                checkNetworkAndLoad();
                break;
            case R.id.actionbar_add_device1: // 添加业务
                Intent intent = new Intent(this, ModBusinessActivity.class);
                intent.putExtra("business_type", businessType);
                // Request code 1 is not checked; the add screen triggers a reload by returning one
                // of the result codes 1000 to 1002.
                startActivityForResult(intent, 1);
                break;
            case R.id.actionbar_search: // 搜索
                Intent intentSearch = new Intent(this, SearchActivity.class);
                // Search type 103 and the business type tell the search screen what kind of
                // records to search.
                intentSearch.putExtra("search_type", 103);
                intentSearch.putExtra("business_type", businessType);
                startActivity(intentSearch);
                break;
            default:
                break;
        }
    }

    /**
     * 排序popup
     */
    private void showSortPopup(final List<BusinessBean.Business.BusinessSortBean> sortList) {
        // The popup, its list and its adapter are built only on the first call, using the options
        // passed at that time, and are reused afterwards.
        if (sortPopAdapter == null) {
            View contentView = getLayoutInflater().inflate(R.layout.popupwindow, null);
            ListView lsv = (ListView) contentView.findViewById(R.id.lsvMore);
            sortPopAdapter = new BusinessTypePopAdapter(getApplicationContext(), sortList, new BusinessTypePopAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                }
            });
            lsv.setAdapter(sortPopAdapter);
            sortPopup = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // A background drawable is set on the popup, and touches outside it do not dismiss it,
            // so it closes only through the header toggle, a row choice or back.
            sortPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#F8F8F8")));
            sortPopup.setOutsideTouchable(false);
            sortPopup.update();
            lsv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    sortPopup.dismiss();
                    sortPopupShowing = false;
                    rotateSortArrow(sortPopupShowing);
                    // A new sort clears the rows and drops the adapter so the next response
                    // attaches a new adapter. The request starts again from page 1.
                    page = 1;
                    sortId = sortList.get(i).id;
                    sortText.setText(sortList.get(i).name);
                    // Marks the chosen row in the popup adapter so the current sort stays
                    // highlighted when the popup opens again.
                    sortPopAdapter.resetStatus(i);
                    businessList.clear();
                    businessAdapter = null;
                    loadBusinessList(statusFilter);
                }
            });
        }
        // From API level 24 the popup is placed at an absolute y made of the visible frame top
        // plus the bottom of the filter bar, for example 72 + 300 = 372 px; older versions anchor
        // it below the bar with showAsDropDown.
        if (Build.VERSION.SDK_INT >= 24) {
            Rect visibleFrame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
            sortPopup.showAtLocation(selectLayout, Gravity.NO_GRAVITY, 0, visibleFrame.top + selectLayout.getBottom());
        } else {
            sortPopup.showAsDropDown(selectLayout);
        }
    }

    /**
     * 展示筛选布局
     */
    private void showScreeningPopup() {
        // A new full-screen popup is created on each opening around the shared sliding-menu view,
        // so the dismiss listener set in initScreeningView belongs to the popup just created.
        screeningPopup = new PopupWindow(slidingMenuView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        screeningPopup.setOutsideTouchable(true);
        if (Build.VERSION.SDK_INT >= 24) {
            Rect visibleFrame = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
            screeningPopup.showAtLocation(actionBar, Gravity.NO_GRAVITY, 0, visibleFrame.top + actionBar.getBottom());
        } else {
            screeningPopup.showAsDropDown(actionBar);
        }

        screeningPopup.update();
        // Runs after the popup is shown, binding listeners and filling the views from the
        // committed filters each time.
        initScreeningView();
    }

    /**
     * 初始化筛选布局内部的视图
     */
    private void initScreeningView() {
        // The shadow area and the cancel text only dismiss the popup; the dismiss listener then
        // resets the pending values, so unconfirmed edits are discarded.
        slidingMenuView.findViewById(R.id.b_sliding_shadow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (screeningPopup != null && screeningPopup.isShowing()) {
                    screeningPopup.dismiss();
                }
            }
        });

        slidingMenuView.findViewById(R.id.b_sliding_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (screeningPopup != null && screeningPopup.isShowing()) {
                    screeningPopup.dismiss();
                }
            }
        });

        // 第一个状态控件
        statusText = (TextView) slidingMenuView.findViewById(R.id.b_sliding_status);
        ImageView arrow = (ImageView) slidingMenuView.findViewById(R.id.b_sliding_arrow1);
        // With no committed status, the option whose text equals the all label is shown and its
        // key is stored in statusFilter; pendingStatus is left unchanged in that branch.
        if (statusList != null && statusList.size() > 0) {
            if (statusFilter == 0) {
                for (int i = 0; i < statusList.size(); i++) {
                    if (allText.equals(statusList.get(i).val)) {
                        statusFilter = statusList.get(i).key;
                        statusText.setText(statusList.get(i).val);
                    }
                }
            } else {
                // With a committed status, the option with the same key restores both the
                // displayed text and pendingStatus.
                for (int i = 0; i < statusList.size(); i++) {
                    if (statusFilter == statusList.get(i).key) {
                        statusFilter = statusList.get(i).key;
                        pendingStatus = statusList.get(i).key;
                        statusText.setText(statusList.get(i).val);
                    }
                }
            }
        }

        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statusList != null && statusList.size() > 0) {
                    showStatusPicker(statusList, statusText);
                }
            }
        });
        arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statusList != null && statusList.size() > 0) {
                    showStatusPicker(statusList, statusText);
                }
            }
        });

        // 关联跟单人
        followerText = (TextView) slidingMenuView.findViewById(R.id.b_sliding_follower);
        TextView followerClick = (TextView) slidingMenuView.findViewById(R.id.b_sliding_sel_follower);
        followerDeleteIcon = (ImageView) slidingMenuView.findViewById(R.id.b_sliding_del);
        // A committed follower is copied back into the pending fields, and the saved selection
        // list is restored. When that list is empty, one entry is rebuilt from the committed id
        // and name so the employee picker sees the current choice.
        if (followerFilter != 0) {
            pendingFollowerId = followerFilter;
            pendingFollowerName = selectedFollowerName;
            followerText.setText(selectedFollowerName);
            if (followsSelection != null) {
                if (savedFollows != null) {
                    followsSelection = savedFollows;
                }
            }
            if (followsSelection != null && followsSelection.size() == 0) {
                FollowsBean followsBean = new FollowsBean();
                followsBean.id = String.valueOf(pendingFollowerId);
                followsBean.name = pendingFollowerName;
                followsSelection.add(followsBean);
            }
            followerDeleteIcon.setVisibility(View.VISIBLE);
        } else {
            followerText.setText("");
            followerDeleteIcon.setVisibility(View.GONE);
        }
        followerClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), EmployeeSelectActivity.class);
                // The flag 5 and isScreening mark the picker as opened from this popup; its answer
                // comes back with result code 2010, which onActivityResult handles.
                intent.putExtra("from", 5); // 从侧边栏过去的标志
                intent.putExtra("followsBeanList", followsSelection);
                intent.putExtra("isScreening", true);
                startActivityForResult(intent, 1009);
            }
        });
        followerDeleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the pending follower and the selection list; the committed follower
                // filter stays until the confirm button is pressed.
                pendingFollowerId = 0;
                pendingFollowerName = "";
                followerText.setText(pendingFollowerName);
                followerDeleteIcon.setVisibility(View.GONE);
                if (followsSelection != null && followsSelection.size() > 0) {
                    followsSelection.clear();
                }
            }
        });

        // 客户类型
        oldCustomerIcon = (ImageView) slidingMenuView.findViewById(R.id.b_sliding_old_customer_iv);
        oldCustomerText = (TextView) slidingMenuView.findViewById(R.id.b_sliding_old_customer_tv);
        newCustomerIcon = (ImageView) slidingMenuView.findViewById(R.id.b_sliding_new_customer_iv);
        newCustomerText = (TextView) slidingMenuView.findViewById(R.id.b_sliding_new_customer_tv);
        // The two customer-type markers are drawn from the committed value, and for 1 or 2 that
        // value is copied into pendingCustomerType.
        if (customerTypeFilter == 0) { // 没有客户类型的条件
            oldCustomerIcon.setImageResource(R.mipmap.icon_default_cicle);
            oldCustomerText.setTextColor(getResources().getColor(R.color.item_left));
            newCustomerIcon.setImageResource(R.mipmap.icon_default_cicle);
            newCustomerText.setTextColor(getResources().getColor(R.color.item_left));
        } else if (customerTypeFilter == 1) { // 老客户
            pendingCustomerType = customerTypeFilter;
            oldCustomerIcon.setImageResource(R.mipmap.icon_select_select);
            oldCustomerText.setTextColor(getResources().getColor(R.color.login_button_color));
            newCustomerIcon.setImageResource(R.mipmap.icon_default_cicle);
            newCustomerText.setTextColor(getResources().getColor(R.color.item_left));
        } else if (customerTypeFilter == 2) { // 新客户
            pendingCustomerType = customerTypeFilter;
            newCustomerIcon.setImageResource(R.mipmap.icon_select_select);
            newCustomerText.setTextColor(getResources().getColor(R.color.login_button_color));
            oldCustomerIcon.setImageResource(R.mipmap.icon_default_cicle);
            oldCustomerText.setTextColor(getResources().getColor(R.color.item_left));
        }

        oldCustomerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is ignored only when the committed type is already old customer;
                // otherwise message 0 asks the handler to select old customer.
                if (customerTypeFilter != 1) {
                    Message message = customerTypeHandler.obtainMessage();
                    message.what = 0; // 老客户
                    customerTypeHandler.sendMessage(message);
                }
            }
        });

        newCustomerIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same check against the committed type, with message 1 asking the handler to
                // select new customer.
                if (customerTypeFilter != 2) {
                    Message message = customerTypeHandler.obtainMessage();
                    message.what = 1; // 新客户
                    customerTypeHandler.sendMessage(message);
                }
            }
        });

        // 超时/好久无人跟进
        timeText = (TextView) slidingMenuView.findViewById(R.id.b_sliding_time);
        // The time row shows the label of the committed time filter and copies it into
        // pendingTimeFilter; 0 leaves the row blank.
        if (timeFilter == 0) { // 默认不显示
            timeText.setText("");
        } else if (timeFilter == 1) {
            pendingTimeFilter = timeFilter;
            timeText.setText(getResources().getString(R.string.exceed_ten_day));
        } else if (timeFilter == 2) {
            pendingTimeFilter = timeFilter;
            timeText.setText(getResources().getString(R.string.exceed_fifteen_day));
        } else if (timeFilter == 3) {
            pendingTimeFilter = timeFilter;
            timeText.setText(getResources().getString(R.string.exceed_one_month));
        }
        ImageView timeArrow = (ImageView) slidingMenuView.findViewById(R.id.b_sliding_arrow2);
        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(timeOptions, timeText);
            }
        });
        timeArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(timeOptions, timeText);
            }
        });

        // 底部确定重置
        TextView sureText = (TextView) slidingMenuView.findViewById(R.id.b_sliding_sure);
        TextView resetText = (TextView) slidingMenuView.findViewById(R.id.b_sliding_reset);
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm copies every pending field into the committed filters, then reloads from
                // page 1 with an empty list.
                statusFilter = pendingStatus;
                followerFilter = pendingFollowerId;
                selectedFollowerName = pendingFollowerName;
                customerTypeFilter = pendingCustomerType;
                timeFilter = pendingTimeFilter;

                // The follower selection is kept in savedFollows so the next opening of the popup
                // can restore it.
                if (followsSelection != null) {
                    if (savedFollows == null) {
                        savedFollows = new ArrayList<>();
                    }
                    savedFollows.clear();
                    savedFollows = followsSelection;
                }

                page = 1; // 页面重置
                if (businessList != null) {
                    businessList.clear();
                }
                loadBusinessList(statusFilter);
                // Dismissing here also fires the dismiss listener, which resets only the pending
                // fields; the committed filters just applied are not touched.
                if (screeningPopup != null && screeningPopup.isShowing()) {
                    screeningPopup.dismiss();
                }
            }
        });
        resetText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetScreening();
            }
        });

        // 筛选popup消失的时候重置状态
        screeningPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                resetScreening();
            }
        });
    }

    /**
     * 重置筛选条件
     */
    private void resetScreening() {
        // Resets the pending fields and the popup views to their empty state but leaves the
        // committed filters alone. It uses the views looked up by initScreeningView, so that
        // method must have run first.
        pendingStatus = 0;
        statusText.setText(allText);
        pendingFollowerId = 0;
        pendingFollowerName = "";
        followerText.setText(pendingFollowerName);
        followerDeleteIcon.setVisibility(View.GONE);
        if (followsSelection != null) {
            followsSelection.clear();
        }
        oldCustomerIcon.setImageResource(R.mipmap.icon_default_cicle);
        oldCustomerText.setTextColor(getResources().getColor(R.color.item_left));
        newCustomerIcon.setImageResource(R.mipmap.icon_default_cicle);
        newCustomerText.setTextColor(getResources().getColor(R.color.item_left));
        pendingCustomerType = 0;
        timeText.setText("");
        pendingTimeFilter = 0;
    }

    /**
     * 超时状态
     * @param timeOptions 可选的超时条件
     * @param timeText 显示所选条件的控件
     */
    private void showTimePicker(final List<SampleBean1> timeOptions, final TextView timeText) {
        // A new bottom dialog and list are built on each call; picking a row shows its name and
        // stores its id, 0 to 3, as the pending time filter only.
        View layout = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.single_select_pw, null);
        timeDialog = AppUtils.createBottomDialog(this, layout);
        ListView lv = (ListView) layout.findViewById(R.id.single_lv);
        lv.setAdapter(new SingleSelectAdapter(this, timeOptions));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                timeText.setText(timeOptions.get(i).name);
                pendingTimeFilter = timeOptions.get(i).id;
                timeDialog.dismiss();
            }
        });
        timeDialog.show();
    }

    private void updateFollowerDeleteVisibility() {
        // The delete icon is shown only while a pending follower id other than 0 is set.
        if (pendingFollowerId != 0) {
            followerDeleteIcon.setVisibility(View.VISIBLE);
        } else {
            followerDeleteIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 业务状态选择
     */
    private void showStatusPicker(final List<BusinessBean.Business.BusinessTypeSmallBean> statusList, final TextView statusText) {
        // Shows the status options from the latest response in a new bottom dialog; picking a row
        // shows its text and stores its key as the pending status only.
        View layout = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.single_select_pw, null);
        statusDialog = AppUtils.createBottomDialog(this, layout);
        ListView lv = (ListView) layout.findViewById(R.id.single_lv);
        lv.setAdapter(new SingleSelectAdapterForBusinessStatus(this, statusList));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                statusText.setText(statusList.get(i).val);
                pendingStatus = statusList.get(i).key;
                statusDialog.dismiss();
            }
        });
        statusDialog.show();
    }

    /**
     * Message 0 selects old customer and sets the pending type to 1, and message 1 selects new
     * customer and sets it to 2; other values change nothing.
     */
    private Handler customerTypeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int id = msg.what;
            switch (id) {
                case 0: // 老客户
                    oldCustomerIcon.setImageResource(R.mipmap.icon_select_select);
                    oldCustomerText.setTextColor(getResources().getColor(R.color.login_button_color));
                    newCustomerIcon.setImageResource(R.mipmap.icon_default_cicle);
                    newCustomerText.setTextColor(getResources().getColor(R.color.item_left));
                    pendingCustomerType = 1;
                    break;
                case 1: // 新客户
                    newCustomerIcon.setImageResource(R.mipmap.icon_select_select);
                    newCustomerText.setTextColor(getResources().getColor(R.color.login_button_color));
                    oldCustomerIcon.setImageResource(R.mipmap.icon_default_cicle);
                    oldCustomerText.setTextColor(getResources().getColor(R.color.item_left));
                    pendingCustomerType = 2;
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    public void onBackPressed() {
        // After the default handling, any open screening or sort popup is dismissed and the
        // activity is finished.
        super.onBackPressed();
        if (screeningPopup != null && screeningPopup.isShowing()) {
            screeningPopup.dismiss();
        }
        if (sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on the result code, not the request code: 1000 to 1002 from the add or
        // detail screens reload from page 1, and 2010 carries the follower chosen in the employee
        // picker.
        switch (resultCode) {
            case 1000:
            case 1001:
            case 1002:
                businessList.clear(); // 重新加载
                page = 1;
                checkNetworkAndLoad();
                break;
            case 2010: // 选择跟单人返回
                if (data != null) {
                    followerId = data.getStringExtra("follower_id");
                    followerName = data.getStringExtra("follower_name");

                    // The selection is used only when both the id and the name are non-empty; it
                    // replaces the list with that single follower and updates the pending fields
                    // and the delete icon.
                    if (!TextUtils.isEmpty(followerId) && !TextUtils.isEmpty(followerName)) {
                        if (followsSelection == null) {
                            followsSelection = new ArrayList<>();
                        }
                        followsSelection.clear();
                        FollowsBean followsBean = new FollowsBean();
                        followsBean.id = followerId;
                        followsBean.name = followerName;
                        followsSelection.add(followsBean);

                        // The id must be a decimal integer string, since Integer.valueOf throws
                        // NumberFormatException for any other text.
                        pendingFollowerId = Integer.valueOf(followerId);
                        pendingFollowerName = followerName;
                        followerText.setText(pendingFollowerName);
                        updateFollowerDeleteVisibility();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * eventbus分发事件，刷新列表
     */
    public void onEvent(String str) {
        // Any String event posted to the default EventBus reloads the list from page 1; the string
        // itself is not read.
        businessList.clear();
        page = 1;
        checkNetworkAndLoad();
    }

    /**
     * 旋转排序箭头
     */
    private void rotateSortArrow(boolean isShowing) {
        if (isShowing) {
            // The pivot is set to the arrow's centre before rotating, so a 180 degree turn flips
            // it in place and 0 restores it.
            sortArrow.setPivotX(sortArrow.getWidth() / 2);
            sortArrow.setPivotY(sortArrow.getHeight() / 2);
            sortArrow.setRotation(180);
        } else {
            sortArrow.setPivotX(sortArrow.getWidth() / 2);
            sortArrow.setPivotY(sortArrow.getHeight() / 2);
            sortArrow.setRotation(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the EventBus registration made in initData.
        EventBus.getDefault().unregister(this);
    }
}
