/*
 * Shows a compressor's service orders as one-line rows of order_id; TextRowAdapter supplies the
 * layout, view reuse and a zero count for a null list.
 */
package com.fentevik.iot_device.adapter.airdevice;

import android.content.Context;

import com.fentevik.iot_device.adapter.singleselect.TextRowAdapter;
import com.fentevik.iot_device.bean.airdevice.AirServiceListBean;

import java.util.List;

/**
 * Service orders of a compressor, by order number; a click opens the order.
 */
public class AirServiceListAdapter extends TextRowAdapter<AirServiceListBean.AirServiceListData.AirServiceList> {

    public AirServiceListAdapter(Context context, List<AirServiceListBean.AirServiceListData.AirServiceList> list) {
        super(context, list);
    }

    @Override
    protected CharSequence getText(AirServiceListBean.AirServiceListData.AirServiceList item) {
        // pUser and pUserID are not drawn; they stay in the item getItem returns.
        return item.order_id;
    }
}
