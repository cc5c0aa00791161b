/*
 * Shows service orders through a single OrderListFragment inside a ViewPager and TabLayout.
 * loadData creates that page with an "all" filter and the cid extra, and the page reports its
 * total back into the title. A broadcast on updateOrderListAction reloads every page. The filter
 * dialog reads the status codes the page got from its last load, then reloads the page with the
 * chosen code.
 */
package com.fentevik.iot_device.function.crm.order.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.constant.BroadcastActions;
import com.fentevik.iot_device.function.crm.order.adapter.OrderTypePopAdapter;
import com.fentevik.iot_device.function.crm.order.adapter.SectionsPagerAdapter;
import com.fentevik.iot_device.function.crm.order.bean.OrderListBean;
import com.fentevik.iot_device.function.crm.order.bean.OrderTypeBean;
import com.fentevik.iot_device.function.crm.order.bean.OrderTypeSmallBean;
import com.fentevik.iot_device.function.crm.order.fragment.OrderListFragment;
import com.fentevik.iot_device.function.crm.product.activity.BaseActivity;
import com.fentevik.iot_device.function.device.electricitymeter.listener.OnItemFragmentFinishLoadListener;
import com.fentevik.iot_device.utils.AppUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务订单列表，cid 不为 0 时只列这个客户的订单。点击订单打开详情，右上角新建服务订单，筛选按钮按
 * 列表接口返回的状态（statusList）重新加载。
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

    /**
     * Set in loadData; the receiver and the filter dialog both reach the page through it.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private List<OrderListFragment> fragmentList;
    /**
     * The status code picked last in the filter dialog. It starts at 0, so the first time the
     * dialog opens, an entry whose code is 0 is shown as selected.
     */
    private int status;

    @Override
    protected int getLayoutId() {
        // Reuses the electricity-meter list layout; initView hides the search bar in it.
        return R.layout.activity_electricitymeter_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tv_title.setText(R.string.order_service);
        findViewById(R.id.ll_search).setVisibility(View.GONE);
        // Registered here and unregistered in onDestroy; the two must stay paired.
        registerReceiver(broadcastReceiver, new IntentFilter(BroadcastActions.updateOrderListAction));
    }

    /**
     * Created when the activity is constructed, before initView registers it, and calls
     * refreshAllFragment on every updateOrderListAction broadcast.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mSectionsPagerAdapter.refreshAllFragment();
        }
    };

    @Override
    protected void loadData() {
        // When the Intent has no cid extra, the value is 0, and the page is not limited to one
        // customer.
        OrderTypeBean bean = new OrderTypeBean(getString(R.string.all), getIntent().getIntExtra("cid", 0), null, 0, 0, 0);
        fragmentList = new ArrayList<>();
        fragmentList.add(OrderListFragment.newInstance(bean, new OnItemFragmentFinishLoadListener() {
            @Override
            public void onItemFragmentFinishLoadListener(int total) {
                // With a total of 12, the title becomes the order_service text followed by "(12)";
                // it is rebuilt on each report rather than appended to.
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
        findViewById(R.id.iv_screening).setOnClickListener(this);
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
            case R.id.iv_screening:
                showStatusFilter();
                break;
        }
    }

    private void showStatusFilter() {
        // The status list comes from the only page. It stays null until that page has loaded, and
        // until then tapping the filter does nothing.
        List<OrderListBean.DataBean.StatusListBean> statusList = fragmentList.get(0).statusList;
        if (statusList == null) {
            return;
        }
        final List<OrderTypeSmallBean> items = new ArrayList<>();
        for (OrderListBean.DataBean.StatusListBean bean : statusList) {
            // The entry whose code equals the remembered status is marked; for example, after
            // picking code 3, that entry is checked the next time the dialog opens.
            items.add(new OrderTypeSmallBean(bean.desc, bean.code, bean.code == status));
        }
        View view = LayoutInflater.from(this).inflate(R.layout.single_select_pw, null);
        final Dialog dialog = AppUtils.createBottomDialog(this, view);
        final OrderTypePopAdapter adapter = new OrderTypePopAdapter(this, items, null);
        ListView listView = (ListView) view.findViewById(R.id.single_lv);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                adapter.resetStatus(position);
                // Stored before the reload so the next opening of the dialog marks this choice.
                status = items.get(position).status_id;
                mSectionsPagerAdapter.refreshFirstFragment(status);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so it must run exactly once for each registration.
        unregisterReceiver(broadcastReceiver);
    }
}
