// Small working replacement for jzxiang TimePickerDialog's Type: written from this app's calls.
// Which wheels the dialog shows, as the Calendar fields they set.
package com.jzxiang.pickerview.data;

import java.util.Calendar;

public enum Type {
    ALL(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE),
    YEAR_MONTH_DAY(Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH),
    HOURS_MINS(Calendar.HOUR_OF_DAY, Calendar.MINUTE);

    public final int[] fields;

    Type(int... fields) {
        this.fields = fields;
    }
}
