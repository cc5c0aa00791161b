/*
 * Shows business stages, each BusinessTypeSmallBean as one text row of its val field, through
 * TextRowAdapter's simple_list_item_1 layout and reused holder.
 */
package com.fentevik.iot_device.adapter.singleselect;

import android.content.Context;

import com.fentevik.iot_device.bean.BusinessBean;

import java.util.List;

/**
 * Business stages for the stage choice dialog.
 */
public class SingleSelectAdapterForBusinessStatus extends TextRowAdapter<BusinessBean.Business.BusinessTypeSmallBean> {

    public SingleSelectAdapterForBusinessStatus(Context context, List<BusinessBean.Business.BusinessTypeSmallBean> list) {
        super(context, list);
    }

    @Override
    protected CharSequence getText(BusinessBean.Business.BusinessTypeSmallBean item) {
        // The whole bean stays reachable through getItem.
        return item.val;
    }
}
