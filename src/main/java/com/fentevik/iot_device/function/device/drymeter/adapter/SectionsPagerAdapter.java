/*
 * Pages a list of BaseFragment instances through a FragmentStatePagerAdapter and forwards refresh
 * and delete requests to them by concrete type. The list set by init backs getItem, getCount and
 * getPageTitle. The refresh and delete methods loop over those same instances, and fragment types
 * they do not recognise are skipped.
 */
package com.fentevik.iot_device.function.device.drymeter.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.fentevik.iot_device.function.crm.order.fragment.BaseFragment;
import com.fentevik.iot_device.function.device.drymeter.fragment.DryerDetailMsgFragment;
import com.fentevik.iot_device.function.device.drymeter.fragment.DryerMeterItemFragment;
import com.fentevik.iot_device.function.device.electricitymeter.fragment.ElectricityMeterItemFragment;
import com.fentevik.iot_device.function.device.pressuretransmitters.fragment.PressureTransmittersItemFragment;

import java.util.ArrayList;
import java.util.List;

public class SectionsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Starts empty, so getCount returns 0 before init. init replaces the list by reference without
     * notifying the pager, so it belongs before the adapter is set on a ViewPager, as
     * DryerMeterActivity does.
     */
    private List<BaseFragment> fragmentList = new ArrayList<>();
    public SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void init(List<BaseFragment> fragmentList) {
        this.fragmentList = fragmentList;
    }

    /**
     * Each of the three item-fragment types gets the user id string, for example "0" when no user
     * filter is applied.
     */
    public void refreshAllFragment(String userid) {

        for (BaseFragment f:fragmentList) {
            if(f instanceof DryerMeterItemFragment){
                ((DryerMeterItemFragment) f).refreshData(userid);
            }else if(f instanceof ElectricityMeterItemFragment){
                ((ElectricityMeterItemFragment) f).refreshData(userid);
            }else if(f instanceof PressureTransmittersItemFragment){
                ((PressureTransmittersItemFragment) f).refreshData(userid);
            }
        }

    }

    /**
     * Reloads the page at that position by passing an empty string to refreshFirstData.
     */
    public void refreshFragment(int position) {
        BaseFragment fragment = fragmentList.get(position);

        if(fragment instanceof DryerMeterItemFragment){
            ((DryerMeterItemFragment) fragment).refreshFirstData("");
        }else if(fragment instanceof ElectricityMeterItemFragment){
            ((ElectricityMeterItemFragment) fragment).refreshFirstData("");
        }else if(fragment instanceof PressureTransmittersItemFragment){
            ((PressureTransmittersItemFragment) fragment).refreshFirstData("");
        }


    }
    /**
     * Only a DryerDetailMsgFragment at that position is refreshed; other types are left alone.
     */
    public void refreshMsgFragment(int position) {
        BaseFragment fragment = fragmentList.get(position);

        if(fragment instanceof DryerDetailMsgFragment){
            ((DryerDetailMsgFragment) fragment).refreshFragment();
        }


    }

    /**
     * The id is offered to every supported page; each fragment's deleteItemById decides whether it
     * holds that item.
     */
    public void deleteItemFragment(String id) {

        for (BaseFragment f:fragmentList) {
            if(f instanceof DryerMeterItemFragment){
                ((DryerMeterItemFragment) f).deleteItemById(id);
            }else if(f instanceof ElectricityMeterItemFragment){
                ((ElectricityMeterItemFragment) f).deleteItemById(id);
            }else if(f instanceof PressureTransmittersItemFragment){
                ((PressureTransmittersItemFragment) f).deleteItemById(id);
            }
        }

    }


    @Override
    public int getItemPosition(Object object) {
        // With POSITION_NONE, every notifyDataSetChanged makes ViewPager remove and re-add all
        // pages.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {

        // Out-of-range positions or a null list return null instead of a fragment.
        return fragmentList != null && position < fragmentList.size() ? fragmentList.get(position) : null;
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // instanceof is false for null, so a position with no fragment falls back to the
        // superclass title.
        return getItem(position) instanceof BaseFragment ? ((BaseFragment) getItem(position)).getTitle() : super.getPageTitle(position);
    }
}
