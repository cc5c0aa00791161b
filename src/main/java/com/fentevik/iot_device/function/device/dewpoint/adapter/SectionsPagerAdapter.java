/*
 * Pager adapter that serves a caller-supplied list of BaseFragment pages and titles each tab from
 * the fragment's getTitle. It also forwards refresh and delete requests to the pages of matching
 * types. init installs the list, and every later count, lookup and broadcast reads that same list.
 * Because getItemPosition reports every page as gone, each notifyDataSetChanged makes the pager
 * drop all pages and rebuild them from getItem.
 */
package com.fentevik.iot_device.function.device.dewpoint.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;

import com.fentevik.iot_device.function.crm.order.fragment.BaseFragment;
import com.fentevik.iot_device.function.device.dewpoint.fragment.DewDetailMsgFragment;
import com.fentevik.iot_device.function.device.dewpoint.fragment.DewMeterItemFragment;

import java.util.ArrayList;
import java.util.List;

public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
    private List<BaseFragment> fragmentList = new ArrayList<>();

    public SectionsPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    @Override
    public int getItemPosition(Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    /**
     * This only swaps the reference. A pager that is already showing pages picks up the new list
     * only after notifyDataSetChanged.
     */
    public void init(List<BaseFragment> fragmentList) {
        this.fragmentList = fragmentList;
    }



    @Override
    public Fragment getItem(int position) {
        // A null list, or a position at or past the end, gives null instead of throwing.
        return fragmentList != null && position < fragmentList.size() ? fragmentList.get(position) : null;
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A null item fails the instanceof test, so out-of-range positions fall back to the
        // superclass title.
        return getItem(position) instanceof BaseFragment ? ((BaseFragment) getItem(position)).getTitle() : super.getPageTitle(position);
    }

    public void refreshAllFragment(String userId){
        // Every DewMeterItemFragment receives the same userId, and other page types are skipped.
        for (int i = 0;i < fragmentList.size(); i++){
            if (fragmentList.get(i) instanceof DewMeterItemFragment){
                ((DewMeterItemFragment)fragmentList.get(i)).refreshData(userId);
            }
        }

    }


    public void refreshFragment(int position){
            // There is no range check here, so the position must lie inside the list.
            if (fragmentList.get(position) instanceof DewMeterItemFragment){
                ((DewMeterItemFragment)fragmentList.get(position)).refreshFirstData("");
            }


    }

    public void refreshMsgFragment(int position){
        if (fragmentList.get(position) instanceof DewDetailMsgFragment){
            ((DewDetailMsgFragment)fragmentList.get(position)).refreshFragment();
        }
    }

    public void deleteItemFragment(String dryingId){
        // Every item page is asked to drop the entry with this id, because the page that owns it
        // is not looked up here.
        for (int i = 0;i < fragmentList.size(); i++){
            if (fragmentList.get(i) instanceof DewMeterItemFragment){
                ((DewMeterItemFragment)fragmentList.get(i)).deleteItemById(dryingId);
            }
        }

    }
}
