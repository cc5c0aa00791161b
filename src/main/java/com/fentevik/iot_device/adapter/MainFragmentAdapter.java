/*
 * Pages a fixed list of fragments through a FragmentPagerAdapter and lets the caller mark one page
 * as visible. getItem and getCount read the list given to the two-argument constructor.
 */
package com.fentevik.iot_device.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class MainFragmentAdapter extends FragmentPagerAdapter {


    private List<Fragment> fragments;

    /**
     * Leaves fragments null, and getItem and getCount need the list, so only the two-argument form
     * gives a working adapter.
     */
    public MainFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public MainFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    /**
     * Calls setUserVisibleHint and onResume or onPause directly on every fragment, bypassing the
     * FragmentManager. Each call resumes only the chosen page and pauses all the others. A
     * position outside the list pauses every fragment.
     */
    public void selectFragment(int position) {
        for (int i = 0; i < fragments.size(); i++) {
            if (i == position) {
                fragments.get(i).setUserVisibleHint(true);
                fragments.get(i).onResume();
            } else {
                fragments.get(i).setUserVisibleHint(false);
                fragments.get(i).onPause();
            }
        }
    }
}
