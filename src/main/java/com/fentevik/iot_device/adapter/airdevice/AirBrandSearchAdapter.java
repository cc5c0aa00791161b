/*
 * Shows the compressor brands a search returns as single-line rows of brand_name, drawing the same
 * Brands entries as SingleSelectAdapterForBrands.
 */
package com.fentevik.iot_device.adapter.airdevice;

import android.content.Context;

import com.fentevik.iot_device.adapter.singleselect.TextRowAdapter;
import com.fentevik.iot_device.bean.AddAirDeviceBean;

import java.util.List;

/**
 * Compressor brands found by the search screen.
 */
public class AirBrandSearchAdapter extends TextRowAdapter<AddAirDeviceBean.AddFlowDevice.Brands> {

    public AirBrandSearchAdapter(Context context, List<AddAirDeviceBean.AddFlowDevice.Brands> list) {
        // The list is kept as given; update from TextRowAdapter swaps in a new one.
        super(context, list);
    }

    @Override
    protected CharSequence getText(AddAirDeviceBean.AddFlowDevice.Brands item) {
        return item.brand_name;
    }
}
