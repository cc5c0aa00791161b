/*
 * Pages a fixed list of ready-made fragments supplied through setFragments, and returns those
 * instances from getItem instead of building new ones. setUserFilter and removeById forward to
 * every AirItemFragment in the list. Titles come from BaseFragment.getTitle.
 */
package com.fentevik.iot_device.fragment.air.newpager;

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
     * Stores the caller's list itself, so later changes to that list change what the pager shows.
     */
    public void setFragments(List<BaseFragment> mFragments) {
        fragments = mFragments;
    }

    public void setUserFilter(String filter) {
        for (BaseFragment fragment : fragments) {
            //判断类型
            if (fragment instanceof AirItemFragment) {
                ((AirItemFragment) fragment).setCid(filter);
            }
        }
    }

    public void refreshFragment(int pos) {
        BaseFragment fragment = fragments.get(pos);
        //判断类型
        if (fragment instanceof AirItemFragment) {
            ((AirItemFragment) fragment).refreshWithCid("");
        }
    }

    public void removeById(int iot_id) {
        for (BaseFragment fragment : fragments) {
            //判断类型
            if (fragment instanceof AirItemFragment) {
                ((AirItemFragment) fragment).removeById(iot_id);
            }
        }
    }

    /**
     * 刷新fragment
     */
    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged drop and re-request every page
        // instead of keeping old ones by position.
        return POSITION_NONE;
    }


    /**
     * Returns null for positions past the end of the list.
     */
    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.

        return fragments != null && position < fragments.size() ? fragments.get(position) : null;


    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title;
        // A null from getItem fails the instanceof test, so the title falls back to the
        // superclass, which returns null.
        if (this.getItem(position) instanceof BaseFragment) {
            title = ((BaseFragment) this.getItem(position)).getTitle();
        } else {
            title = super.getPageTitle(position);
        }
        return title;
    }

}
