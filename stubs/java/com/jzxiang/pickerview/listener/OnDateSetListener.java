// Small working replacement for jzxiang TimePickerDialog's OnDateSetListener: written from this
// app's calls. Gets the picked time in milliseconds when the sure button is pressed.
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
