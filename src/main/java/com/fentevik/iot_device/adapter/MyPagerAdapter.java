/*
 * Shows a fixed list of ready-made views as ViewPager pages. instantiateItem adds the page view to
 * the container and returns that same view as the page key. That is why isViewFromObject can
 * compare by identity, and why destroyItem removes the view found at the same position.
 */
package com.fentevik.iot_device.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class MyPagerAdapter extends PagerAdapter {
    private List<View> views;
    private Context context;

    public MyPagerAdapter(Context context, List<View> views) {

        this.context = context;
        this.views = views;

    }

    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    public int getCount() {

        return views.size();
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));//删除页卡
    }

    /**
     * Returns the default, so existing pages keep their positions when the adapter is notified.
     */
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    public Object instantiateItem(ViewGroup container, int position) { //这个方法用来实例化页卡
        container.addView(views.get(position));//添加页卡
        return views.get(position);

    }
}
