/*
 * Feeds a ViewPager from a list of fragments and forwards refresh and delete requests to those
 * that are PressureTransmittersItemFragment instances, skipping any other type. The list starts
 * empty and is swapped by init. Because getItemPosition returns POSITION_NONE, each data-set
 * change makes the pager drop its pages and fetch them again through getItem.
 */
package com.fentevik.iot_device.function.device.pressuretransmitters.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fentevik.iot_device.function.crm.order.fragment.BaseFragment;
import com.fentevik.iot_device.function.device.pressuretransmitters.fragment.PressureTransmittersItemFragment;

import java.util.ArrayList;
import java.util.List;

public class SectionsPagerAdapter extends FragmentStatePagerAdapter {


    private List<BaseFragment> fragmentList;

    public SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
        fragmentList = new ArrayList<>();
    }

    public void init(List<BaseFragment> fragmentList) {
        // Stored as given and not copied; nothing here notifies the pager, so pages it already
        // shows stay until a data-set change.
        this.fragmentList = fragmentList;
    }

    /**
     * 刷新所有数据
     */
    public void refreshAllFragment(String userId) {
        Fragment fragment = null;
        // Every matching page receives the same userId, not only the page on screen.
        for (int i = 0; i < fragmentList.size(); i++) {
            fragment = fragmentList.get(i);
            if (fragment instanceof PressureTransmittersItemFragment) {
                ((PressureTransmittersItemFragment) fragment).refreshData(userId);
            }
        }
    }

    public void refreshFragment(int position) {
        // The position must be a valid index, because the list's get throws for one out of range.
        Fragment fragment = fragmentList.get(position);
        if (fragment instanceof PressureTransmittersItemFragment) {
            ((PressureTransmittersItemFragment) fragment).refreshFirstData("");
        }
    }

    public void refreshMsgFragment(int position) {
        Fragment fragment = fragmentList.get(position);
        if (fragment instanceof PressureTransmittersItemFragment) {
            ((PressureTransmittersItemFragment) fragment).refreshFragment();
        }
    }

    /**
     * 刪除数据
     * @param id
     */
    public void deleteItemFragment(String id ) {
        Fragment fragment;
        // The id goes to every matching page, so the caller does not need to know which page holds
        // the item.
        for (int i = 0; i < fragmentList.size(); i++) {
            fragment = fragmentList.get(i);
            if (fragment instanceof PressureTransmittersItemFragment) {
                ((PressureTransmittersItemFragment) fragment).deleteItemById(id);
            }
        }
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        // An out-of-range position yields null instead of an exception.
        if (fragmentList != null && position < fragmentList.size()) {
            return fragmentList.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null from getItem fails this check, so an out-of-range position falls through to the
        // default title.
        if (getItem(position) instanceof BaseFragment) {
            return ((BaseFragment) getItem(position)).getTitle();
        }
        return super.getPageTitle(position);
    }

}
