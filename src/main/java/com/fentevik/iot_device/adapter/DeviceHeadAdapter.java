/*
 * Pager adapter over a fixed list of ready-built views. Each page's view is added to the pager
 * when instantiated and returned as its key, so isViewFromObject is an identity check, and
 * destroyItem removes it again.
 */
package com.fentevik.iot_device.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class DeviceHeadAdapter extends PagerAdapter {

    private Context context;
    private List<View> views;

    public DeviceHeadAdapter(Context context, List<View> list) {
        this.context = context;
        this.views = list;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view must have no parent at this point, or ViewGroup.addView throws
        // IllegalStateException. destroyItem provides this by detaching pages the pager drops.
        container.addView(views.get(position));
        return views.get(position);
    }
}
