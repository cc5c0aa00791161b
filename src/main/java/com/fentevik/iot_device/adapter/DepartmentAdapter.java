/*
 * Lists departments in TextRowAdapter's single-line rows, each row showing the department's name.
 */
package com.fentevik.iot_device.adapter;

import android.content.Context;

import com.fentevik.iot_device.adapter.singleselect.TextRowAdapter;
import com.fentevik.iot_device.bean.DepartmentListBean;

import java.util.List;

/**
 * Departments of the company, by name.
 */
public class DepartmentAdapter extends TextRowAdapter<DepartmentListBean.DepartmentData.DepartmentList> {

    public DepartmentAdapter(Context context, List<DepartmentListBean.DepartmentData.DepartmentList> list) {
        super(context, list);
    }

    @Override
    protected CharSequence getText(DepartmentListBean.DepartmentData.DepartmentList item) {
        // Only the name is drawn; a null name gives an empty row, since TextView shows null text
        // as empty.
        return item.name;
    }
}
