/*
 * Feeds a ViewPager with BaseFragment pages from a caller-set list and titles each page with the
 * fragment's getTitle. The refresh methods call refreshFragment on one page or on all of them.
 */
package com.fentevik.iot_device.adapter.mine;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fentevik.iot_device.function.crm.order.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

    private List<BaseFragment> fragments = new ArrayList<>();

    public SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Swaps the page list without notifying; the caller must call notifyDataSetChanged for the
     * pager to show the new pages.
     */
    public void setFragments(List<BaseFragment> list) {
        fragments = list;
    }

    public void refreshAll(String mobile) {
        for (BaseFragment fragment : fragments)
            fragment.refreshFragment();
    }

    public void refreshFragmentAt(int at) {
        fragments.get(at).refreshFragment();
    }

    public void refreshFragments(String mobile) {
        for (BaseFragment fragment : fragments) {
            fragment.refreshFragment();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and re-create every page.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        // A position at or past the end gives null instead of throwing.
        return fragments != null && position < fragments.size() ? fragments.get(position) : null;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null item fails instanceof, so that position falls back to the base title.
        if (getItem(position) instanceof BaseFragment) {
            return ((BaseFragment) getItem(position)).getTitle();
        }
        return super.getPageTitle(position);
    }
}
