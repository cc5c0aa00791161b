package com.fentevik.iot_device.function.device.daily.adapter;

import android.content.Context;
import android.text.Html;

import com.fentevik.iot_device.adapter.singleselect.TextRowAdapter;
import com.fentevik.iot_device.bean.DailyRemindBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Daily reminders of devices: the device name, and below it the time, the reading and its
 * difference in red, as the home page shows them.
 */
public class DailyRemindAdapter extends TextRowAdapter<DailyRemindBean.DailyDataBean.ListBean> {

    public DailyRemindAdapter(Context context, List<DailyRemindBean.DailyDataBean.ListBean> list) {
        super(context, list);
    }

    @Override
    protected CharSequence getText(DailyRemindBean.DailyDataBean.ListBean item) {
        return Html.fromHtml("<b>" + item.name + "</b><br/>" + item.timeDesc + "<br/>" + item.field
                + " <font color='#fb0421'>" + item.diffTip + "</font>");
    }

    /**
     * A null list gives a new empty list, which is not kept.
     */
    public List<DailyRemindBean.DailyDataBean.ListBean> getLists() {
        return list == null ? new ArrayList<DailyRemindBean.DailyDataBean.ListBean>() : list;
    }
}
