/*
 * Serves a list of BaseFragment pages to a ViewPager and forwards refresh and delete requests to
 * the pages that support them. Which call a page gets depends on its concrete type.
 * getItemPosition returns POSITION_NONE, so every notifyDataSetChanged makes the pager drop and
 * re-add its pages. A list passed to setFragments therefore shows up on the next notify.
 */
package com.fentevik.iot_device.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fentevik.iot_device.fragment.energy.EnergyListFragment;
import com.fentevik.iot_device.fragment.energy.EnergySystemListFragment;
import com.fentevik.iot_device.function.crm.order.fragment.BaseFragment;
import com.fentevik.iot_device.function.device.dewpoint.fragment.DewDetailMsgFragment;
import com.fentevik.iot_device.function.device.dewpoint.fragment.DewMeterItemFragment;

import java.util.ArrayList;
import java.util.List;

public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

    private List<BaseFragment> fragments = new ArrayList<BaseFragment>();

    public SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragments(List<BaseFragment> fragments) {
        // Replaces the list reference without notifying the pager. getItem tolerates a null list,
        // but getCount would throw on one.
        this.fragments = fragments;
    }

    /***
     * 描述：刷新所有页的数据
     */
    public void refreshData2(String sn) {
        // Each fragment is tested against all three types in turn, and fragments of other types
        // are skipped. Dew meter pages receive the serial, while energy pages simply reload.
        for (BaseFragment fragment : fragments) {
            if (fragment instanceof DewMeterItemFragment) {
                ((DewMeterItemFragment) fragment).refreshData(sn);
            }
            if (fragment instanceof EnergyListFragment) {
                ((EnergyListFragment) fragment).reload();
            }
            if (fragment instanceof EnergySystemListFragment) {
                ((EnergySystemListFragment) fragment).reload();
            }

        }
    }

    /***
     * 描述：刷新指定页的数据
     */
    public void refreshPage(int index) {
        // index must be a valid list index or List.get throws. A dew meter page is refreshed here
        // with an empty string rather than a serial.
        BaseFragment fragment = fragments.get(index);
        if (fragment instanceof DewMeterItemFragment) {
            ((DewMeterItemFragment) fragment).refreshFirstData("");
        }
        if (fragment instanceof EnergyListFragment) {
            ((EnergyListFragment) fragment).reload();
        }
        if (fragment instanceof EnergySystemListFragment) {
            ((EnergySystemListFragment) fragment).reload();
        }

    }



    public void refreshDetailPage(int index) {
        BaseFragment fragment = fragments.get(index);
        if (fragment instanceof DewDetailMsgFragment) {
            ((DewDetailMsgFragment) fragment).refreshFragment();
        }

    }



    public void deleteItem(String id){
        for (BaseFragment fragment : fragments) {
            if (fragment instanceof DewMeterItemFragment) {
                ((DewMeterItemFragment) fragment).deleteItemById(id);
            }
        }
    }


    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int i) {
        // Returns null instead of throwing for a null list or an index past the end.
        if (fragments != null && i < fragments.size()) {
            return fragments.get(i);
        }
        return null;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // Since the list holds BaseFragment, only a null from getItem reaches the default title.
        if (getItem(position) instanceof BaseFragment) {
            return ((BaseFragment) getItem(position)).getTitle();
        } else {
            return super.getPageTitle(position);
        }

    }



}
