/*
 * Shows the flow-meter list as three tabs (all, online, offline), each a FlowItemFragment held by
 * a SectionsPagerAdapter. Each page reports its loaded count, and the title becomes the flow_meter
 * string plus that count in brackets. Two broadcasts act on every page at once: one clears the
 * filter, the other removes an item by id. A sliding popup keeps a pending follower while the user
 * edits and copies it to the confirmed follower on the sure button, which then filters every page
 * by that id. initViews must run before initData, because initData uses the views it finds and
 * builds the tabs.
 */
package com.fentevik.iot_device.fragment.flow.newpager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.activity.SearchActivity;
import com.fentevik.iot_device.activity.UserManageActivity2;
import com.fentevik.iot_device.function.crm.order.fragment.BaseFragment;
import com.fentevik.iot_device.function.crm.order.fragment.BaseFragmentForDevice;
import com.fentevik.iot_device.function.device.electricitymeter.listener.OnItemFragmentFinishLoadListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：流量表list
 */

public class FlowNewFragment extends BaseFragmentForDevice implements View.OnClickListener {

    /**
     * Fields are filled by ViewUtils.inject and then found again by findViewById in initViews, so
     * either path leaves them set.
     */
    @ViewInject(R.id.iv_back)
    ImageView backIcon;//返回
    @ViewInject(R.id.tv_title)
    TextView titleView;//标题
    @ViewInject(R.id.iv_right)
    ImageView rightIcon;

    @ViewInject(R.id.tabs)
    TabLayout tabLayout;
    @ViewInject(R.id.viewPager_container)
    ViewPager viewPager;
    @ViewInject(R.id.ll_search)
    LinearLayout searchLayout;//搜索
    /**
     * Has no annotation, so only the findViewById call in initViews sets it; initData hides it.
     */
    private ImageView screeningIcon;//筛选
    private SectionsPagerAdapter pagerAdapter;
    /**
     * Read from the host activity's intent in initData; setupTabs uses it to choose the starting
     * tab.
     */
    private String flowStatus;

    /*弹框*/
    private PopupWindow slidingPopup;//侧滑栏
    /**
     * Inflated once in initViews; every popup created by showSlidingMenu reuses this same view.
     */
    private View slidingMenuView;//侧滑栏的视图
    private TextView followerText;
    private ImageView deleteIcon;
    /**
     * An id of 0 means no follower. Pending values change while the popup is open; confirmed
     * values change only when the sure button is pressed.
     */
    private int pendingUserId;//未确定的跟进人id
    private String pendingUserName;//未确定的跟进人name
    private int confirmedUserId;//已确定的跟进人id
    private String confirmedUserName;//已确定的跟进人name

    /**
     * Registered in initViews for two actions and unregistered in onDestroy. A refresh clears the
     * filter on every page by passing an empty string.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (intent.getAction().equals(BroadcastActions.ACTION_REFRESH_LIST)) {
                if (pagerAdapter != null) {
                    pagerAdapter.filterFragments("");
                }
            } else if (intent.getAction().equals(BroadcastActions.ACTION_ITEM_REMOVED)) {
                if (pagerAdapter != null) {
                    if (intent != null) {
                        // 0 is the default when the extra is missing, so a missing id is ignored
                        // instead of being forwarded.
                        if (intent.getIntExtra("id", 0) != 0) {
                            pagerAdapter.removeItemById(intent.getIntExtra("id", 0));
                        }
                    }

                }
            }
        }
    };

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.activity_flowmeter_list, null);
        ViewUtils.inject(view);
        rightIcon = (ImageView) view.findViewById(R.id.iv_right);
        screeningIcon = (ImageView) view.findViewById(R.id.iv_screening);
        backIcon = (ImageView) view.findViewById(R.id.iv_back);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager_container);
        searchLayout = (LinearLayout) view.findViewById(R.id.ll_search);
        slidingMenuView = LayoutInflater.from(getActivity()).inflate(R.layout.air_sliding_menu, null);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.ACTION_REFRESH_LIST);
        intentFilter.addAction(BroadcastActions.ACTION_ITEM_REMOVED);
        // Paired with unregisterReceiver in onDestroy, which uses the same receiver instance.
        getActivity().registerReceiver(receiver, intentFilter);
        return view;
    }

    @Override
    protected void setDefaultFragmentTitle(String title) {

    }

    @Override
    protected void initData() {
        backIcon.setVisibility(View.VISIBLE);

        rightIcon.setVisibility(View.INVISIBLE);
        screeningIcon.setVisibility(View.GONE);
        rightIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        screeningIcon.setOnClickListener(this);
        searchLayout.setOnClickListener(this);

        // The extra comes from the hosting activity's intent, not from fragment arguments.
        Intent intent = getActivity().getIntent();
        flowStatus = intent.getStringExtra("flow_status");

        // Runs after flowStatus is assigned, because setupTabs reads it to pick the selected tab.
        setupTabs();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the fragment stops being visible, the page filter is cleared and both follower ids
        // return to 0. followerText and deleteIcon are non-null only after bindSlidingMenu has
        // run, so the views are cleared only if the popup was shown before. The follower names
        // keep their old values.
        if (!isVisibleToUser) {//如果从可见到off
            if (pagerAdapter != null) {
                pagerAdapter.filterFragments("");
            }

            pendingUserId = 0;//未确定的跟进人id
            confirmedUserId = pendingUserId;//已确定的跟进人id
            if (followerText != null && deleteIcon != null) {
                followerText.setText("");
                deleteIcon.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing; onPause ends the page with the same name.
        MobclickAgent.onPageStart("FlowNewFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FlowNewFragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Also set as listener for back, search, right and screening icons in initData. Search opens
     * SearchActivity with search_type 101; the right and screening icons fall through to default
     * and do nothing.
     */
    @OnClick(R.id.iv_back)
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                getActivity().onBackPressed();
                break;
            case R.id.ll_search: //搜索
                Intent intent1 = new Intent(getContext(), SearchActivity.class);
                intent1.putExtra("search_type", 101);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }

    /**
     * Each call builds a new full-size PopupWindow around the shared menu view. On API 24 and
     * above it is placed at the visible frame top plus the tab bar's bottom: with top 60 and
     * bottom 200, y is 260. Older versions drop it below tabLayout. bindSlidingMenu must follow,
     * because it attaches the dismiss listener to slidingPopup.
     */
    private void showSlidingMenu() {
        //分别是布局文件，宽和高
        slidingPopup = new PopupWindow(slidingMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        slidingPopup.setOutsideTouchable(true);//使其他区域可以点击
        if (Build.VERSION.SDK_INT >= 24) {
            Rect visibleFrame = new Rect();
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
            slidingPopup.showAtLocation(tabLayout, Gravity.NO_GRAVITY, 0, visibleFrame.top + tabLayout.getBottom());
        } else {
            slidingPopup.showAsDropDown(tabLayout);
        }

        slidingPopup.update();

        bindSlidingMenu();
    }

    private void bindSlidingMenu() {
        //阴影点击消失
        slidingMenuView.findViewById(R.id.air_sliding_shadow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slidingPopup != null && slidingPopup.isShowing()) {
                    slidingPopup.dismiss();//弹框消失
                }

            }
        });

        //取消
        TextView cancelView = (TextView) slidingMenuView.findViewById(R.id.air_sliding_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slidingPopup != null && slidingPopup.isShowing()) {
                    slidingPopup.dismiss();//弹框消失
                }
            }
        });

        //跟进人
        followerText = (TextView) slidingMenuView.findViewById(R.id.air_sliding_follower);
        //选择跟进人
        TextView selectFollowerView = (TextView) slidingMenuView.findViewById(R.id.air_sliding_sel_follower);
        //删除跟进人
        deleteIcon = (ImageView) slidingMenuView.findViewById(R.id.air_sliding_del);
        // Opening the popup starts from the last confirmed follower, so cancelling leaves the
        // earlier choice shown next time.
        if (confirmedUserId != 0) {
            pendingUserId = confirmedUserId;
            pendingUserName = confirmedUserName;
            followerText.setText(confirmedUserName);
            deleteIcon.setVisibility(View.VISIBLE);
        } else {
            followerText.setText("");
            deleteIcon.setVisibility(View.GONE);
        }
        selectFollowerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserManageActivity2.class);
                // Request code 1 is not checked in onActivityResult; only the result code 101 is.
                startActivityForResult(intent, 1);
            }
        });
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingUserId = 0;
                pendingUserName = "";
                followerText.setText(pendingUserName);
                deleteIcon.setVisibility(View.GONE);
            }
        });

        //确认和重置
        TextView surView = (TextView) slidingMenuView.findViewById(R.id.air_sliding_sure);
        TextView resetView = (TextView) slidingMenuView.findViewById(R.id.air_sliding_reset);

        surView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirmed values are copied before dismiss, because onDismiss calls resetFilter
                // and clears the pending values. The id is passed as a string: 37 becomes "37",
                // and no follower becomes "0" rather than the empty string used elsewhere.
                confirmedUserId = pendingUserId;
                confirmedUserName = pendingUserName;

                if (pagerAdapter != null) {
                    pagerAdapter.filterFragments(String.valueOf(confirmedUserId));
                }

                if (slidingPopup != null && slidingPopup.isShowing()) {
                    slidingPopup.dismiss();//弹框消失
                }
            }
        });
        resetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFilter();
            }
        });

        // Any dismissal clears the pending follower but keeps the confirmed one, which the branch
        // above restores on the next open.
        slidingPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                resetFilter();
            }
        });
    }

    /**
     * Touches only pending state and the popup views. It needs bindSlidingMenu to have set
     * followerText and deleteIcon.
     */
    private void resetFilter() {
        pendingUserId = 0;
        pendingUserName = "";
        followerText.setText(pendingUserName);
        deleteIcon.setVisibility(View.GONE);
    }

    /**
     * Each bean holds the tab title, an empty string and a number: 2 for all, 1 for online, 0 for
     * offline. Each page gets its bean under "bundleBean" and a callback. A count of 12 sets the
     * title to the flow_meter text followed by "(12)".
     */
    private void setupTabs() {
        pagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());

        List<FlowMeterSectionsPagerBean> list = new ArrayList<>();
        list.add(new FlowMeterSectionsPagerBean(getResources().getString(R.string.home_all), "", 2));
        list.add(new FlowMeterSectionsPagerBean(getResources().getString(R.string.home_online), "", 1));
        list.add(new FlowMeterSectionsPagerBean(getResources().getString(R.string.home_offline), "", 0));

        List<BaseFragment> pageFragments = new ArrayList<>();
        for (FlowMeterSectionsPagerBean bean : list) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("bundleBean", bean);
            pageFragments.add(FlowItemFragment.newInstance(bundle, new OnItemFragmentFinishLoadListener() {
                @Override
                public void onItemFragmentFinishLoadListener(int count) {
                    titleView.setText(getResources().getString(R.string.flow_meter) + "(" + count + ")");
                }
            }));
        }
        // The fragment list is set before setAdapter, so the pager sees all three pages on its
        // first query.
        pagerAdapter.setFragments(pageFragments);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 with three pages keeps every page attached whichever tab is current.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    //点击全部
                }
            }
        });

        // "flow_all" selects tab 0 and "flow_online" selects tab 1. Any other value, or no value,
        // leaves the first tab selected.
        switch (flowStatus == null ? "" : flowStatus) {
            case "flow_all":
                tabLayout.getTabAt(0).select();
                break;
            case "flow_online":
                tabLayout.getTabAt(1).select();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    //选择跟进人的回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 101 with data is handled. The id defaults to 0, and the name is shown
        // only when non-empty. For example, id 5 with an empty name leaves the old text but shows
        // the delete icon.
        if (resultCode == 101 && data != null) {
            pendingUserId = data.getIntExtra("select_user_id", 0);
            pendingUserName = data.getStringExtra("select_user_name");
            if (!TextUtils.isEmpty(pendingUserName)) {
                followerText.setText(pendingUserName);
            }
            updateDeleteVisibility();
        }
    }

    /**
     * The delete icon is visible exactly when a pending follower id is set.
     */
    private void updateDeleteVisibility() {
        if (pendingUserId != 0) {
            deleteIcon.setVisibility(View.VISIBLE);
        } else {
            deleteIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same title format as the page-load callback in setupTabs.
     */
    public void setTitleCount(int count) {
        titleView.setText(getResources().getString(R.string.flow_meter) + "(" + count + ")");
    }
}
