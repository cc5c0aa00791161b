/*
 * Date picker dialog that sets its title to the chosen year followed by 年 after each change, and
 * in both constructors makes one inner view of the picker visible.
 */
package com.fentevik.iot_device.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

/**
 * 说明：标题显示当前选择的年份
 */
public class YearDatePickerDialog extends DatePickerDialog {
    /**
     * The nested getChildAt path depends on the picker's internal view tree; if that tree differs,
     * the casts or the index lookup fail during construction.
     */
    public YearDatePickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
        //显示下
        ((ViewGroup) ((ViewGroup) getDatePicker().getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.VISIBLE);
    }

    public YearDatePickerDialog(Context context, int theme, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context, theme, listener, year, monthOfYear, dayOfMonth);
        //显示下
        ((ViewGroup) ((ViewGroup) getDatePicker().getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.VISIBLE);
    }

    @Override
    public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {
        super.onDateChanged(datePicker, i, i1, i2);
        // The first int is the year, so picking 2020 shows "2020年"; the title keeps its default
        // until the first change.
        setTitle(i + "年");
    }
}
