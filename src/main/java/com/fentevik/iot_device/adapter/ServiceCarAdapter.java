/*
 * Lists service cars in TextRowAdapter's one-line rows, each showing the car's plate number from
 * the field no.
 */
package com.fentevik.iot_device.adapter;

import android.content.Context;

import com.fentevik.iot_device.adapter.singleselect.TextRowAdapter;
import com.fentevik.iot_device.bean.mine.ServiceCarBean;

import java.util.List;

/**
 * Service cars of the company, by plate number.
 */
public class ServiceCarAdapter extends TextRowAdapter<ServiceCarBean.DataBean.ListBean> {

    public ServiceCarAdapter(Context context, List<ServiceCarBean.DataBean.ListBean> list) {
        super(context, list);
    }

    @Override
    protected CharSequence getText(ServiceCarBean.DataBean.ListBean item) {
        // Only the plate is drawn; the caller gets the whole car back by position through getItem.
        return item.no;
    }
}
