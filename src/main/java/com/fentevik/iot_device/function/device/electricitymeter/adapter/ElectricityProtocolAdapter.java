/*
 * Labels each electricity meter protocol row with the item's protol_name for a single-select list.
 * TextRowAdapter builds the rows and asks getText once per item.
 */
package com.fentevik.iot_device.function.device.electricitymeter.adapter;

import android.content.Context;

import com.fentevik.iot_device.adapter.singleselect.TextRowAdapter;
import com.fentevik.iot_device.function.device.electricitymeter.bean.resp.ElectricityProtocolRespBean;

import java.util.List;

/**
 * Electricity meter protocols for the protocol choice dialog.
 */
public class ElectricityProtocolAdapter extends TextRowAdapter<ElectricityProtocolRespBean.DataBean> {

    public ElectricityProtocolAdapter(Context context, List<ElectricityProtocolRespBean.DataBean> list) {
        super(context, list);
    }

    @Override
    protected CharSequence getText(ElectricityProtocolRespBean.DataBean item) {
        return item.protol_name;
    }
}
