package com.fentevik.iot_device.function.crm.order.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.function.crm.order.adapter.SectionsPagerAdapter;
import com.fentevik.iot_device.function.crm.order.bean.OrderTypeBean;
import com.fentevik.iot_device.function.crm.order.fragment.OrderListFragment;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.function.device.electricitymeter.listener.OnItemFragmentFinishLoadListener;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务订单列表，cid 不为 0 时只列这个客户的订单。点击订单打开详情，右上角新建服务订单。
 */
public class OrderListActivity extends BaseActivity {

    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.iv_right)
    private ImageView iv_right;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tabs)
    private TabLayout mTabLayout;
    @ViewInject(R.id.viewPager_container)
    private ViewPager mViewPager;

    private SectionsPagerAdapter mSectionsPagerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_electricitymeter_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tv_title.setText(R.string.order_service);
        findViewById(R.id.ll_search).setVisibility(View.GONE);
        findViewById(R.id.iv_screening).setVisibility(View.GONE);
        // Registered here and unregistered in onDestroy; the two must stay paired.
        registerReceiver(broadcastReceiver, new IntentFilter(BroadcastActions.updateOrderListAction));
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mSectionsPagerAdapter.refreshAllFragment();
        }
    };

    @Override
    protected void loadData() {
        OrderTypeBean bean = new OrderTypeBean(getString(R.string.all), getIntent().getIntExtra("cid", 0), null, 0, 0, 0);
        List<OrderListFragment> fragmentList = new ArrayList<>();
        fragmentList.add(OrderListFragment.newInstance(bean, new OnItemFragmentFinishLoadListener() {
            @Override
            public void onItemFragmentFinishLoadListener(int total) {
                tv_title.setText(getString(R.string.order_service) + "(" + total + ")");
            }
        }));
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mSectionsPagerAdapter.init(fragmentList);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    @Override
    protected void initViewListener() {
        iv_back.setOnClickListener(this);
        iv_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_right:
                startActivity(new Intent(getApplicationContext(), AddOrderForServiceActivity.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }
}
