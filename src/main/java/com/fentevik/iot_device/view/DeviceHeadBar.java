package com.fentevik.iot_device.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.adapter.DeviceHeadAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备详情页头部标签: fills the header ViewPager with one page of tabs for the top labels and, when
 * there are bottom labels, a second page for them. Tab i shows icons[i] over its label, counting
 * on from the top labels into the bottom ones. A tap selects the tab and reports its index.
 * attrs is not read (callers pass null).
 */
public class DeviceHeadBar {
    private List<View> tabs = new ArrayList<View>();
    private onImageViewClickListener listener;

    public interface onImageViewClickListener {
        void onImageViewClick(int index);
    }

    public DeviceHeadBar(Context context, AttributeSet attrs, ViewPager viewPager, String[] topLabels,
                         String[] bottomLabels, Integer[] icons) {
        int perPage = Math.max(topLabels.length, bottomLabels == null ? 0 : bottomLabels.length);
        List<View> pages = new ArrayList<View>();
        pages.add(newPage(context, topLabels, icons, perPage));
        if (bottomLabels != null) {
            pages.add(newPage(context, bottomLabels, icons, perPage));
        }
        viewPager.setAdapter(new DeviceHeadAdapter(context, pages));
    }

    private View newPage(Context context, String[] labels, Integer[] icons, int perPage) {
        LinearLayout page = new LinearLayout(context);
        page.setWeightSum(perPage);
        ColorStateList textColors = new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{context.getResources().getColor(R.color.login_button_color),
                        context.getResources().getColor(R.color.item_left)});
        for (String label : labels) {
            final int index = tabs.size();
            LinearLayout tab = new LinearLayout(context);
            tab.setOrientation(LinearLayout.VERTICAL);
            tab.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(context);
            icon.setImageResource(icons[index]);
            tab.addView(icon);
            TextView text = new TextView(context);
            text.setText(label);
            text.setTextColor(textColors);
            tab.addView(text);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectTab(index);
                    listener.onImageViewClick(index);
                }
            });
            tabs.add(tab);
            page.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
        return page;
    }

    /** Marks tab index as selected (its icon and label change) and the others as not. */
    public void setSelectTab(int index) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == index);
        }
    }

    public void setOnImageViewClickListener(onImageViewClickListener listener) {
        this.listener = listener;
    }
}
