/*
 * A pager adapter over a fragment list that is handed in once and not copied. It forwards filter
 * and remove calls to each FlowItemFragment in the list. getItemPosition returns POSITION_NONE, so
 * notifyDataSetChanged rebuilds every page. Page titles come from BaseFragment.getTitle.
 */
package com.fentevik.iot_device.fragment.flow.newpager;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fentevik.iot_device.function.crm.order.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Starts empty, so getCount is 0 until setFragments is called.
     */
    private List<BaseFragment> fragments = new ArrayList<>();

    public SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragments(List<BaseFragment> fragments) {
        // Does not call notifyDataSetChanged; callers set the list before attaching the adapter.
        this.fragments = fragments;
    }

    public void filterFragments(String filterCid) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof FlowItemFragment) {
                ((FlowItemFragment) fragment).applyCid(filterCid);
            }
        }
    }

    /**
     * Clears the filter on one page only, through filterByCid rather than applyCid. A position
     * outside the list throws.
     */
    public void refreshFragment(int position) {
        BaseFragment targetFragment = fragments.get(position);
        if (targetFragment instanceof FlowItemFragment) {
            ((FlowItemFragment) targetFragment).filterByCid("");
        }
    }

    public void removeItemById(int id) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof FlowItemFragment) {
                ((FlowItemFragment) fragment).removeItemById(id);
            }

        }
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns null for a position past the end of the list.
        return fragments != null && position < fragments.size() ? fragments.get(position) : null;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return getItem(position) instanceof BaseFragment ? ((BaseFragment) getItem(position)).getTitle() : super.getPageTitle(position);
    }
}
