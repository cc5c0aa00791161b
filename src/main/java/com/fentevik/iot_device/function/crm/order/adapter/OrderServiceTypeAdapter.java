/*
 * Supplies the row label for each service type in a single-select list: TextRowAdapter draws the
 * rows and asks getText for each item's label, which here is the type's name.
 */
package com.fentevik.iot_device.function.crm.order.adapter;

import android.content.Context;

import com.fentevik.iot_device.adapter.singleselect.TextRowAdapter;
import com.fentevik.iot_device.function.crm.order.bean.OrderServiceTypeRespBean;

import java.util.List;

/**
 * Service types for the service type choice dialog.
 */
public class OrderServiceTypeAdapter extends TextRowAdapter<OrderServiceTypeRespBean.DataBean> {

    public OrderServiceTypeAdapter(Context context, List<OrderServiceTypeRespBean.DataBean> list) {
        super(context, list);
    }

    @Override
    protected CharSequence getText(OrderServiceTypeRespBean.DataBean item) {
        return item.name;
    }
}
