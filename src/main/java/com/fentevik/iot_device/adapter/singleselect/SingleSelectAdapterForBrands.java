/*
 * Shows compressor brands as one-line rows of brand_name, matching AirBrandSearchAdapter; the
 * picked Brands entry is read back with getItem by position.
 */
package com.fentevik.iot_device.adapter.singleselect;

import android.content.Context;

import com.fentevik.iot_device.bean.AddAirDeviceBean;

import java.util.List;

/**
 * Compressor brands for the brand choice dialog.
 */
public class SingleSelectAdapterForBrands extends TextRowAdapter<AddAirDeviceBean.AddFlowDevice.Brands> {

    public SingleSelectAdapterForBrands(Context context, List<AddAirDeviceBean.AddFlowDevice.Brands> list) {
        super(context, list);
    }

    @Override
    protected CharSequence getText(AddAirDeviceBean.AddFlowDevice.Brands item) {
        return item.brand_name;
    }
}
