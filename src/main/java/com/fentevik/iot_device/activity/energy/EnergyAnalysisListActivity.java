/*
 * Shows three energy lists (auto, system and mobile energy) in a swipeable tab pager and keeps the
 * screen title showing the item count of the selected tab. setupViewPager builds one fragment per
 * tab, each with a callback that stores its loaded count in itemCounts under the tab's title; the
 * tab listener reads that map together with currentPosition to rewrite the title and show or hide
 * the right-hand add button. A broadcast receiver registered in initView refreshes page 0 or page
 * 1 when the matching update action arrives, and onDestroy unregisters it. The add and search
 * clicks both branch on currentPosition.
 */
package com.fentevik.iot_device.activity.energy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.activity.SearchActivity;
import com.fentevik.iot_device.adapter.SectionsPagerAdapter;
import com.fentevik.iot_device.fragment.energy.EnergyListFragment;
import com.fentevik.iot_device.fragment.energy.EnergySystemListFragment;
import com.fentevik.iot_device.fragment.energy.MobileSystemListFragment;
import com.fentevik.iot_device.function.crm.order.fragment.BaseFragment;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.function.device.electricitymeter.bean.ElectricityMeterSectionsPagerBean;
import com.fentevik.iot_device.function.device.electricitymeter.listener.OnItemFragmentFinishLoadListener;
import com.fentevik.iot_device.utils.PrefsUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnergyAnalysisListActivity extends BaseActivity  {

    @ViewInject(R.id.iv_back)
    ImageView backImage;
    @ViewInject(R.id.tv_title)
    TextView titleText;
    @ViewInject(R.id.iv_right)
    ImageView rightImage;
    @ViewInject(R.id.tabs)
    TabLayout tabLayout;
    @ViewInject(R.id.viewPager_container)
    ViewPager viewPager;
    @ViewInject(R.id.ll_search)
    LinearLayout searchLayout;

    /**
     * Stays null until setupViewPager runs, which is why the receiver checks it before refreshing.
     */
    private SectionsPagerAdapter pagerAdapter;

    /**
     * Index of the selected tab. It starts at 0 and changes only in onTabSelected, so the count
     * callbacks and click handlers compare against it to act on the visible tab.
     */
    private int currentPosition;
    /**
     * Created lazily by whichever fragment callback reports first. Until then the tab listener
     * treats every tab's count as 0.
     */
    private Map<String,Integer> itemCounts ;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_electricitymeter_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.updateEnergyListAction);
        filter.addAction(BroadcastActions.updateEnergySystemListAction);
        // Registering here pairs with the unregister in onDestroy, so the receiver lives exactly
        // as long as the activity.
        registerReceiver(actionReceiver, filter);
        setupViewPager();
        // Hidden at start because tab 0 offers no add screen.
        rightImage.setVisibility(View.GONE);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initViewListener() {

    }

    /**
     * Maps each update action to a page index: the energy list action refreshes page 0 and the
     * system list action refreshes page 1. Page 2 has no action here.
     */
    BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals(BroadcastActions.updateEnergyListAction)) {
                    if (pagerAdapter != null) {
                        pagerAdapter.refreshPage(0);
                    }
                } else if (intent.getAction().equals(BroadcastActions.updateEnergySystemListAction)) {
                    if (pagerAdapter != null) {
                        pagerAdapter.refreshPage(1);
                    }
                }
            }
        }
    };


    @Override
    @OnClick({2131232033, 2131232108, 2131231972})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_right:
                // The stored is_experience_user value defaults to 1 when unset. When it is 0, only
                // a toast appears and no add screen opens.
                if ((int) PrefsUtils.getValue(getApplicationContext(),"is_experience_user",1)==0){
                    Toast.makeText(getApplicationContext(), R.string.experience_tips,Toast.LENGTH_SHORT).show();
                    return;
                }
                // Tab 0 matches neither branch, so the button does nothing there. It is also kept
                // hidden on that tab.
                if (currentPosition==1){
                    startActivity(new Intent(getApplicationContext(),AddEnergyActivity.class));
                }else if (currentPosition==2){
                    startActivity(new Intent(getApplicationContext(),AddMobileEnergyActivity.class));
                }

                break;
            case R.id.ll_search:
                Intent intent = new Intent(getApplicationContext(),SearchActivity.class);
                // Tab 0 searches with type 111, tab 1 (energy systems) with 118, tab 2 with 119.
                intent.putExtra("search_type",currentPosition==0?111:currentPosition==1?118:119);
                startActivity(intent);
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must match the registration in initView. Without it the receiver would stay registered
        // after the activity ends.
        unregisterReceiver(actionReceiver);
    }

    private void setupViewPager() {
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        final List<ElectricityMeterSectionsPagerBean> beans = new ArrayList<>();

        // These titles double as the keys into itemCounts, so each tab's count is looked up by its
        // title rather than by its position.
        beans.add(new ElectricityMeterSectionsPagerBean(getString(R.string.combox_auto_energy),"",""));
        beans.add(new ElectricityMeterSectionsPagerBean(getString(R.string.system_energy),"",""));
        beans.add(new ElectricityMeterSectionsPagerBean(getString(R.string.mobile_energy),"",""));

        List<BaseFragment> fragmentList = new ArrayList<>();

        Bundle bundle = new Bundle();
        // Each fragment gets its own bean under the "bundleBean" key in a separate Bundle.
        bundle.putSerializable("bundleBean", (Serializable) beans.get(0));
        fragmentList.add(EnergyListFragment.newInstance(bundle, new OnItemFragmentFinishLoadListener() {
            @Override
            public void onItemFragmentFinishLoadListener(int count) {
                if (itemCounts==null){
                    itemCounts = new HashMap<>();
                }
                // Stores this tab's count and writes it to the title while this tab is selected.
                itemCounts.put(beans.get(0).title,count);
                if (currentPosition==0) {
                    // The title is the base string followed by the count in brackets. A load of 5
                    // items gives the base title plus "(5)".
                    titleText.setText(getResources().getString(R.string.energy_title)+"("+count+")");
                }
            }
        }));

        Bundle bundle1 = new Bundle();
        bundle1.putSerializable("bundleBean", (Serializable) beans.get(1));
        fragmentList.add(EnergySystemListFragment.newInstance(bundle1, new OnItemFragmentFinishLoadListener() {
            @Override
            public void onItemFragmentFinishLoadListener(int count) {
                if (itemCounts==null){
                    itemCounts = new HashMap<>();
                }
                // Same pattern as tab 0, keyed by the system energy title and shown only while tab
                // 1 is selected.
                itemCounts.put(beans.get(1).title,count);
                if (currentPosition==1) {
                    titleText.setText(getResources().getString(R.string.energy_title)+"("+count+")");
                }
            }
        }));

        Bundle bundle2 = new Bundle();
        bundle2.putSerializable("bundleBean", (Serializable) beans.get(2));
        fragmentList.add(MobileSystemListFragment.newInstance(bundle2, new OnItemFragmentFinishLoadListener() {
            @Override
            public void onItemFragmentFinishLoadListener(int count) {
                if (itemCounts==null){
                    itemCounts = new HashMap<>();
                }
                // Same pattern for the mobile tab, index 2.
                itemCounts.put(beans.get(2).title,count);
                if (currentPosition==2) {
                    titleText.setText(getResources().getString(R.string.energy_title)+"("+count+")");
                }
            }
        }));

        // The fragments are handed over before the adapter is attached, so the pager has all three
        // pages when it first binds.
        pagerAdapter.setFragments(fragmentList);
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 3 keeps every fragment alive. refreshPage and the count
        // callbacks then still reach tabs that are not shown.
        viewPager.setOffscreenPageLimit(3);
        // Builds the tabs from the adapter's pages. The selection listener is added afterwards and
        // drives the title and the button.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentPosition = tab.getPosition();
                // Falls back to 0 when the tab has not reported yet. For example, if only tab 0
                // has reported, selecting tab 1 shows "(0)".
                if (itemCounts!=null && itemCounts.containsKey(beans.get(currentPosition).title)) {
                    // Guards against a stored null count, which would otherwise fail when unboxed
                    // to int. A null count is shown as 0.
                    int count = itemCounts.get(beans.get(currentPosition).title)!=null?itemCounts.get(beans.get(currentPosition).title):0;
                    titleText.setText(getResources().getString(R.string.energy_title)+"("+count+")");
                }else {
                    titleText.setText(getResources().getString(R.string.energy_title)+"("+0+")");
                }
                // The add button appears only on tabs 1 and 2, matching the two add screens opened
                // in onClick.
                if (currentPosition==0){
                    rightImage.setVisibility(View.GONE);
                }else {
                    rightImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getPosition()==0){
                }
            }
        });

    }

}
