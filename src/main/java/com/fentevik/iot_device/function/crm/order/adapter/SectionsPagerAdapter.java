/*
 * Supplies the order list pages of a ViewPager, one OrderListFragment per order type, and passes
 * refresh, filter and delete requests on to those pages. The fragment list is either handed in
 * through init or rebuilt from order types by init2. getItemPosition always answers POSITION_NONE,
 * so a data-set change recreates every page from the current list. The page the pager last made
 * primary is remembered for getCurrentPosition.
 */
package com.fentevik.iot_device.function.crm.order.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.fentevik.iot_device.function.crm.order.bean.OrderTypeBean;
import com.fentevik.iot_device.function.crm.order.fragment.BaseFragment;
import com.fentevik.iot_device.function.crm.order.fragment.OrderListFragment;

import java.util.ArrayList;
import java.util.List;

public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

    private List<OrderListFragment> fragmentList = new ArrayList<OrderListFragment>();
    /**
     * Set by setPrimaryItem; stays 0 until the pager first calls it.
     */
    private int position;

    public SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void init(List<OrderListFragment> fragmentList) {
        // Keeps the given list object itself, so a later init2 clears and refills that same list.
        this.fragmentList = fragmentList;
    }

    /**
     * 重置list
     */
    public void init2(List<OrderTypeBean> list) {
        fragmentList.clear();
        // A null or empty type list still yields one page with a null type, so the pager has at
        // least one page after this.
        if (list == null || list.size() == 0) {
            fragmentList.add(OrderListFragment.newInstance(null, null));
        } else {
            for (OrderTypeBean bean : list) {
                fragmentList.add(OrderListFragment.newInstance(bean, null));
            }
        }
    }


    /**
     * 刷新所有页面数据
     */
    public void refreshAllFragment() {
        for (OrderListFragment fragment : fragmentList) {
            fragment.refreshData();
        }
    }

    /**
     * 刷新第一页数据
     */
    public void refreshFirstFragment(int status) {
        // Needs at least one page; with an empty list, get(0) throws.
        fragmentList.get(0).refreshListByStatus(status);
    }

    /**
     * 按筛选条件刷新所有页面数据
     */
    public void refreshAllFragmentForScreening(int cid, int deviceId, int builderID, String startTime, String endTime, int position) {
        for (int i = 0; i < fragmentList.size(); i++) {
            // The same filter values, including the position argument, go to every page.
            fragmentList.get(i).refreshListByScreening(cid, deviceId, builderID, startTime, endTime, position);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        this.position = position;
    }

    public int getCurrentPosition() {
        return position;
    }

    /**
     * 从所有页面的列表中去除相应的工单
     */
    public void deleteItemFragment(String orderId) {
        for (OrderListFragment fragment : fragmentList) {
            fragment.deleteItemByOrderId(orderId);
        }
    }


    /**
     * 返回POSITION_NONE，使页面在刷新时重建
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * @param position 位置
     * @return 返回对应的Fragment实例
     */
    @Override
    public Fragment getItem(int position) {
        // Past the end, or with a null list, null is returned instead of throwing.
        return (fragmentList == null || position >= fragmentList.size()) ? null : fragmentList.get(position);
    }


    /**
     * @return 获取页面的个数
     */
    @Override
    public int getCount() {
        return fragmentList.size();
    }

    /**
     * 获取子页的标题
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // Pages that are BaseFragment instances supply their own title; any other page falls back
        // to the base adapter's title.
        return getItem(position) instanceof BaseFragment ?
                ((BaseFragment) getItem(position)).getTitle() :
                super.getPageTitle(position);
    }

}
