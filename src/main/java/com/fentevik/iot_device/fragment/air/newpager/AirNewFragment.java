/*
 * Shows a list of air devices as six status pages (all, online, offline, alarm, service, low rate)
 * in a ViewPager, with a TabLayout, a status popup that mirrors the tabs and a sliding follower
 * filter. initViews inflates the layout and the two reusable popup views and registers a broadcast
 * receiver, which onDestroy unregisters. initData wires the click handlers, reads the "air_status"
 * extra and then builds the pages, so the extra is known before setupViewPager selects a starting
 * tab. tabChecked records the highlighted status, and both tab events and popup clicks keep it in
 * step through updateTabSelection. The follower filter keeps a pending choice apart from the
 * confirmed one, and only the confirmed id reaches the adapter.
 */
package com.fentevik.iot_device.fragment.air.newpager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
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
import com.fentevik.iot_device.activity.compressor.AddAirDeviceActivity;
import com.fentevik.iot_device.function.crm.order.fragment.BaseFragment;
import com.fentevik.iot_device.function.crm.order.fragment.BaseFragmentForDevice;
import com.fentevik.iot_device.function.device.electricitymeter.listener.OnItemFragmentFinishLoadListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AirNewFragment extends BaseFragmentForDevice implements View.OnClickListener {

    @ViewInject(R.id.iv_back)
    ImageView backIcon;

    @ViewInject(R.id.iv_right)
    ImageView rightIcon;

    @ViewInject(R.id.tv_title)
    TextView titleView;

    @ViewInject(R.id.tabs)
    TabLayout tabLayout;

    @ViewInject(R.id.viewPager_container)
    ViewPager viewPager;

    @ViewInject(R.id.ll_search)
    LinearLayout searchLayout;

    private LinearLayout statusLayout;
    private ImageView screeningIcon;
    private ImageView allStatusIcon;

    private int confirmedUserId;
    private String confirmedUserName;
    private int pendingUserId;
    private String pendingUserName;

    private View popupView;
    private View slidingMenuView;
    private TextView followerText;
    private ImageView followerDelIcon;

    private PopupWindow slidingWindow;

    private SectionsPagerAdapter pagerAdapter;

    private String initialStatus;

    @Override
    protected View initViews(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootVeiw = View.inflate(getActivity(), R.layout.activity_airmeter_list, null);
        ViewUtils.inject(rootVeiw);

        // The fields are assigned explicitly here, including the three that have no annotation
        // (screeningIcon, allStatusIcon, statusLayout), so later code uses these references.
        rightIcon = rootVeiw.findViewById(R.id.iv_right);
        screeningIcon = rootVeiw.findViewById(R.id.iv_screening);
        backIcon = rootVeiw.findViewById(R.id.iv_back);
        allStatusIcon = rootVeiw.findViewById(R.id.air_header_allstatus);
        titleView = rootVeiw.findViewById(R.id.tv_title);
        tabLayout = rootVeiw.findViewById(R.id.tabs);
        viewPager = rootVeiw.findViewById(R.id.viewPager_container);
        searchLayout = rootVeiw.findViewById(R.id.ll_search);
        statusLayout = rootVeiw.findViewById(R.id.air_status_ll);

        // Both popup content views are inflated once and reused each time a popup opens, which is
        // why their listeners and colours are set again on every opening.
        LayoutInflater mInflater = LayoutInflater.from(getActivity());
        slidingMenuView = mInflater.inflate(R.layout.air_sliding_menu, null);
        popupView = mInflater.inflate(R.layout.pw_device, null);

        // The receiver stays registered until onDestroy, so list updates and deletions also arrive
        // while this fragment is off screen.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastActions.updateAirListAction);
        intentFilter.addAction(BroadcastActions.deleteAirItemAction);
        getActivity().registerReceiver(receiver, intentFilter);

        return rootVeiw;
    }

    @Override
    protected void initData() {
        backIcon.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.VISIBLE);
        screeningIcon.setVisibility(View.GONE);

        rightIcon.setOnClickListener(this);
        screeningIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        allStatusIcon.setOnClickListener(this);

        // getStringExtra returns null when the extra is absent; setupViewPager maps null to ""
        // before switching on it.
        Intent intent = getActivity().getIntent();
        initialStatus = intent.getStringExtra("air_status");

        // Marks the first tab as checked so the status popup highlights "all" before any tab event
        // has fired, which matches the page the ViewPager shows first.
        tabChecked[0] = true;
        setupViewPager();
    }

    @Override
    protected void setDefaultFragmentTitle(String title) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When the fragment is hidden, the follower filter is dropped from every page and both ids
        // go back to 0. The names are kept, but setupSlidingMenu treats id 0 as having no
        // follower. The null checks cover calls made before the adapter or the sliding menu views
        // exist.
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            if (pagerAdapter != null) {
                pagerAdapter.setUserFilter("");
            }
            confirmedUserId = pendingUserId = 0;
            if (followerText != null && followerDelIcon != null) {
                followerText.setText("");
                followerDelIcon.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AirNewFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AirNewFragment");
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

    @OnClick(2131232108)
    @Override
    public void onClick(View v) {
        Intent intent;
        PopupWindow popupWindow;
        switch (v.getId()) {
            case R.id.air_header_allstatus:
                // A new window is built on each click around the shared popupView. Being
                // focusable, touchable outside and having a background drawable lets a touch
                // outside or the back key dismiss it.
                popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                // On API 24 and up, the window is placed by absolute offset, with y taken from the
                // status bar's bottom edge plus the visible frame's top offset, and ends at the
                // visible frame's bottom. Older versions anchor it below statusLayout.
                if (Build.VERSION.SDK_INT >= 24) {
                    Rect rect = new Rect();
                    getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    // The height is the frame bottom minus the y offset, so the popup runs from
                    // just under statusLayout to the frame's bottom. For example, a frame bottom
                    // of 1920 px, statusLayout bottom of 300 px and rect.top of 72 px give a
                    // height of 1548 px.
                    popupWindow.setHeight(rect.bottom - statusLayout.getBottom() - rect.top);
                    popupWindow.showAtLocation(statusLayout, Gravity.NO_GRAVITY, 0, statusLayout.getBottom() + rect.top);
                } else {
                    popupWindow.showAsDropDown(statusLayout);
                }
                popupWindow.update();
                // Colours and listeners are applied after the window is shown, using the current
                // tabChecked flags, so each opening reflects the latest selection.
                setupStatusMenu(popupView, popupWindow);
                break;
            case R.id.iv_back:
                getActivity().onBackPressed();
                break;
            case R.id.iv_right:
                intent = new Intent(getContext(), AddAirDeviceActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_search:
                intent = new Intent(getContext(), SearchActivity.class);
                intent.putExtra("search_type", 100);
                startActivity(intent);
                break;
        }
    }

    /**
     * Six flags, one per tab, in the order the pages are added in setupViewPager. After
     * updateTabSelection with an index from 0 to 5, exactly one flag is true.
     */
    private boolean[] tabChecked = new boolean[6];

    /**
     * Colours each of the six entries by its flag (login_button_color when checked, item_left
     * otherwise). Each entry then selects the tab at the same index, updates the flags and closes
     * the popup. getTabAt assumes that all six tabs exist.
     */
    private void setupStatusMenu(View popupView, final PopupWindow popupWindow) {
        TextView electricMenuAll = (TextView) popupView.findViewById(R.id.pp_air_all);
        TextView electricMenuOnline = (TextView) popupView.findViewById(R.id.pp_air_online);
        TextView electricMenuOffline = (TextView) popupView.findViewById(R.id.pp_air_offline);
        TextView electricMenuWarn = (TextView) popupView.findViewById(R.id.pp_air_warn);
        TextView electricMenuStop = (TextView) popupView.findViewById(R.id.pp_air_service);
        TextView electricMenuLow = (TextView) popupView.findViewById(R.id.pp_air_low);
        View transparentView = popupView.findViewById(R.id.pp_air_transparent);

        if (tabChecked[0]) {
            electricMenuAll.setTextColor(this.getResources().getColor(R.color.login_button_color));
        } else {
            electricMenuAll.setTextColor(this.getResources().getColor(R.color.item_left));
        }

        if (tabChecked[1]) {
            electricMenuOnline.setTextColor(this.getResources().getColor(R.color.login_button_color));
        } else {
            electricMenuOnline.setTextColor(this.getResources().getColor(R.color.item_left));
        }

        if (tabChecked[2]) {
            electricMenuOffline.setTextColor(this.getResources().getColor(R.color.login_button_color));
        } else {
            electricMenuOffline.setTextColor(this.getResources().getColor(R.color.item_left));
        }

        if (tabChecked[3]) {
            electricMenuWarn.setTextColor(this.getResources().getColor(R.color.login_button_color));
        } else {
            electricMenuWarn.setTextColor(this.getResources().getColor(R.color.item_left));
        }

        if (tabChecked[4]) {
            electricMenuStop.setTextColor(this.getResources().getColor(R.color.login_button_color));
        } else {
            electricMenuStop.setTextColor(this.getResources().getColor(R.color.item_left));
        }

        if (tabChecked[5]) {
            electricMenuLow.setTextColor(this.getResources().getColor(R.color.login_button_color));
        } else {
            electricMenuLow.setTextColor(this.getResources().getColor(R.color.item_left));
        }

        //all
        electricMenuAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TabLayout.Tab selectedTab = tabLayout.getTabAt(0);
                // Selecting the tab that is already current fires onTabReselected instead of
                // onTabSelected, so the explicit updateTabSelection call keeps the flags right in
                // that case too.
                selectedTab.select();
                updateTabSelection(0);
                popupWindow.dismiss();
            }
        });

        //onLine
        electricMenuOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TabLayout.Tab selectedTab = tabLayout.getTabAt(1);
                selectedTab.select();
                updateTabSelection(1);
                popupWindow.dismiss();
            }
        });

        //offLine
        electricMenuOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TabLayout.Tab selectedTab = tabLayout.getTabAt(2);
                selectedTab.select();
                updateTabSelection(2);
                popupWindow.dismiss();
            }
        });

        //alarm
        electricMenuWarn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TabLayout.Tab selectedTab = tabLayout.getTabAt(3);
                selectedTab.select();
                updateTabSelection(3);
                popupWindow.dismiss();
            }
        });


        //service
        electricMenuStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TabLayout.Tab selectedTab = tabLayout.getTabAt(4);
                selectedTab.select();
                updateTabSelection(4);
                popupWindow.dismiss();
            }
        });

        //lowRate
        electricMenuLow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TabLayout.Tab selectedTab = tabLayout.getTabAt(5);
                selectedTab.select();
                updateTabSelection(5);
                popupWindow.dismiss();
            }
        });

        // Tapping the see-through area closes the popup without changing the selection.
        transparentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * showAtLocation uses window coordinates, while getBottom is relative to the parent. On API 24
     * and up, rect.top adds the visible frame's top offset. For example, a tab bottom of 300 px
     * with rect.top of 72 px gives y = 372. The window ends at the visible frame's bottom.
     */
    private void showSlidingMenu() {
        // Like the status popup, the window is rebuilt on each call, but it is not made focusable.
        // setupSlidingMenu runs only after slidingWindow is assigned, because its listeners refer
        // to that field.
        slidingWindow = new PopupWindow(slidingMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        slidingWindow.setOutsideTouchable(true);
        if (Build.VERSION.SDK_INT >= 24) {
            Rect rect = new Rect();
            getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            slidingWindow.setHeight(rect.bottom - tabLayout.getBottom() - rect.top);
            slidingWindow.showAtLocation(tabLayout, Gravity.NO_GRAVITY, 0, tabLayout.getBottom() + rect.top);
        } else {
            slidingWindow.showAsDropDown(tabLayout);
        }
        slidingWindow.update();
        setupSlidingMenu();
    }

    /**
     * 展示筛选界面
     */
    private void setupSlidingMenu() {
        // Shadow taps and Cancel only dismiss the window. The dismiss listener set below then
        // clears the pending choice, so nothing unconfirmed survives.
        slidingMenuView.findViewById(R.id.air_sliding_shadow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slidingWindow != null && slidingWindow.isShowing()) {
                    slidingWindow.dismiss();
                }
            }
        });

        TextView cancelView = (TextView) slidingMenuView.findViewById(R.id.air_sliding_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slidingWindow != null && slidingWindow.isShowing()) {
                    slidingWindow.dismiss();
                }
            }
        });

        // These fields are first assigned here, which is why setUserVisibleHint checks them for
        // null. onActivityResult and resetFollowerFilter are reached only after this menu has been
        // opened.
        followerText = slidingMenuView.findViewById(R.id.air_sliding_follower);
        TextView selectFollowerView = slidingMenuView.findViewById(R.id.air_sliding_sel_follower);
        followerDelIcon = slidingMenuView.findViewById(R.id.air_sliding_del);


        // Seeds the pending choice from the confirmed one, so reopening the menu shows the active
        // filter. For example, with confirmedUserId 42 the text shows that user's name and the
        // delete icon is visible. Id 0 means no filter.
        if (confirmedUserId != 0) {
            pendingUserId = confirmedUserId;
            pendingUserName = confirmedUserName;
            followerText.setText(confirmedUserName);
            followerDelIcon.setVisibility(View.VISIBLE);
        } else {
            followerText.setText("");
            followerDelIcon.setVisibility(View.GONE);
        }

        selectFollowerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), UserManageActivity2.class);
                // The picker's answer arrives in onActivityResult, which checks only resultCode
                // 101 and ignores this request code.
                startActivityForResult(intent, 1);
            }
        });

        // Clears only the pending choice. The active filter stays as it is until Sure is pressed.
        followerDelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingUserId = 0;
                pendingUserName = "";
                followerText.setText(pendingUserName);
                followerDelIcon.setVisibility(View.GONE);
            }
        });

        TextView sureView = slidingMenuView.findViewById(R.id.air_sliding_sure);
        TextView resetView = slidingMenuView.findViewById(R.id.air_sliding_reset);

        sureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //确定跟进人筛选
                confirmedUserId = pendingUserId;
                confirmedUserName = pendingUserName;
                if (pagerAdapter != null) {
                    pagerAdapter.setUserFilter(String.valueOf(confirmedUserId));
                }
                if (slidingWindow != null && slidingWindow.isShowing()) {
                    slidingWindow.dismiss();
                }
            }
        });


        resetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset behaves like the delete icon: the pending choice is cleared and the
                // confirmed filter remains until Sure.
                resetFollowerFilter();
            }
        });

        // Every way of closing the window (shadow, Cancel, Sure or an outside touch) passes
        // through this listener, so pending state never outlives an opening.
        slidingWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //重置未确定的跟进人筛选
                resetFollowerFilter();
            }
        });

    }


    /**
     * Needs followerText and followerDelIcon, which exist only after setupSlidingMenu has run at
     * least once.
     */
    private void resetFollowerFilter() {
        pendingUserId = 0;
        pendingUserName = "";
        followerText.setText(pendingUserName);
        followerDelIcon.setVisibility(View.GONE);
    }


    /**
     * Builds six beans whose third argument is the status key ("" for all). Each becomes one
     * AirItemFragment page, receiving its bean under "bundleBean" and a listener that writes the
     * loaded count into the title. Because every page writes the title, the page that reports last
     * decides the count shown.
     */
    private void setupViewPager() {
        pagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        //数据初始化
        List<AirMeterSectionsPagerBean> sectionsPagerBeans = new ArrayList<>();
        sectionsPagerBeans.add(new AirMeterSectionsPagerBean(this.getResources().getString(R.string.all), "", ""));
        sectionsPagerBeans.add(new AirMeterSectionsPagerBean(this.getResources().getString(R.string.online), "", "onLine"));
        sectionsPagerBeans.add(new AirMeterSectionsPagerBean(this.getResources().getString(R.string.offline), "", "offLine"));
        sectionsPagerBeans.add(new AirMeterSectionsPagerBean(this.getResources().getString(R.string.home_warn), "", "alarm"));
        sectionsPagerBeans.add(new AirMeterSectionsPagerBean(this.getResources().getString(R.string.home_maintain), "", "service"));
        sectionsPagerBeans.add(new AirMeterSectionsPagerBean(this.getResources().getString(R.string.home_low_rate), "", "lowRate"));

        List<BaseFragment> item = new ArrayList<>();
        for (AirMeterSectionsPagerBean sectionsPagerBean : sectionsPagerBeans) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("bundleBean", sectionsPagerBean);
            item.add(AirItemFragment.newInstance(bundle, new OnItemFragmentFinishLoadListener() {
                @Override
                public void onItemFragmentFinishLoadListener(int count) {
                    titleView.setText(AirNewFragment.this.getResources().getString(R.string.air) + "(" + count + ")");
                }
            }));
        }
        // Fragments must be in the adapter before setAdapter, because getCount and getItem read
        // this list.
        pagerAdapter.setFragments(item);

        viewPager.setAdapter(pagerAdapter);
        // With six pages, a limit of 5 keeps every page retained while swiping, so none is
        // destroyed and rebuilt.
        viewPager.setOffscreenPageLimit(5);

        tabLayout.setupWithViewPager(viewPager);

        // The list always has six entries here, so the scrollable branch is taken. The tab bar is
        // hidden only when there are four or fewer pages.
        if (sectionsPagerBeans != null && sectionsPagerBeans.size() > 4) {
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        // Keeps tabChecked in step when the user swipes or taps a tab, so the status popup
        // highlights the page actually shown.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                updateTabSelection(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {

                }
            }
        });

        // Null is mapped to "" because a switch on a null String throws NullPointerException.
        // "air_all" and "air_online" select tabs 0 and 1. Any other value leaves the default first
        // tab. Selecting tab 1 fires onTabSelected, which moves the ViewPager and updates the
        // flags.
        switch (initialStatus == null ? "" : initialStatus) {
            case "air_all":
                tabLayout.getTabAt(0).select();
                break;
            case "air_online":
                tabLayout.getTabAt(1).select();
                break;
        }
    }

    /**
     * Sets only the flag at pos. An index outside 0 to 5 leaves every flag false.
     */
    private void updateTabSelection(int pos) {
        for (int i = 0; i < tabChecked.length; i++) {
            if (i == pos) {
                tabChecked[i] = true;
            } else {
                tabChecked[i] = false;
            }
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

    /**
     * An update broadcast pushes an empty follower filter to every page. A delete broadcast
     * forwards its "id" extra to every page, but only when the id is not 0, since 0 is the default
     * for a missing extra.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals(BroadcastActions.updateAirListAction)) {
                    //refresh other
                    if (pagerAdapter != null) {
                        pagerAdapter.setUserFilter("");
                    }
                } else if (intent.getAction().equals(BroadcastActions.deleteAirItemAction)) {
                    if (pagerAdapter != null) {
                        if (intent != null && intent.getIntExtra("id", 0) != 0) {
                            pagerAdapter.removeById(intent.getIntExtra("id", 0));
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 101 with data is handled, and the request code is not checked. A missing
        // id reads as 0. An empty name leaves the previous text in place, while the delete icon
        // follows the id alone.
        if (resultCode == 101 && data != null) {
            pendingUserId = data.getIntExtra("select_user_id", 0);
            pendingUserName = data.getStringExtra("select_user_name");
            if (!TextUtils.isEmpty(pendingUserName)) {
                followerText.setText(pendingUserName);
            }
            updateFollowerDelVisibility();
        }
    }

    /**
     * The icon is shown exactly when a non-zero pending follower exists.
     */
    private void updateFollowerDelVisibility() {
        if (pendingUserId != 0) {
            followerDelIcon.setVisibility(View.VISIBLE);
        } else {
            followerDelIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same "title(count)" format as the page listeners in setupViewPager.
     */
    public void updateTitleCount(int count) {
        titleView.setText(this.getResources().getString(R.string.air) + "(" + count + ")");
    }
}
