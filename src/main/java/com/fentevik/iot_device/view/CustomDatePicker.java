/*
 * Builds the picker in code from five NumberPickers in a row, with a cancel and a confirm button
 * beneath. The constructor parses the range bounds, sizes the year wheel from them, and has year
 * and month changes call updateDayRange, which keeps the day wheel's maximum at that month's
 * length. show(String) sets every wheel and opens the dialog. On confirm, selectedDate reads the
 * wheels back and clamps the result into the range. One shared format field both parses the inputs
 * and formats the result.
 */
package com.fentevik.iot_device.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fentevik.iot_device.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间选择器: year, month, day, hour and minute wheels between a start and an end time, all in the
 * form yyyy-MM-dd HH:mm. show(time) opens it at that time; 确定 hands the chosen time, kept
 * within the range, to the ResultHandler.
 */
public class CustomDatePicker extends Dialog {
    /**
     * SimpleDateFormat is lenient by default, so field values out of range roll over instead of
     * failing to parse.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    private Date startDate, endDate;
    private NumberPicker yearPicker, monthPicker, dayPicker, hourPicker, minutePicker;

    public interface ResultHandler {
        void handle(String time);
    }

    public CustomDatePicker(Context context, final ResultHandler handler, String startTime, String endTime) {
        super(context, R.style.common_dialog_style);
        // The end is parsed first because a start that does not parse falls back to it, which
        // leaves the range a single instant at the end; an end that does not parse falls back to
        // now.
        endDate = parse(endTime, new Date());
        startDate = parse(startTime, endDate);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        // Only the year wheel is limited by the range; the other wheels use their full spans, and
        // selectedDate clamps picks that fall outside the range.
        yearPicker = addWheel(wheels, field(startDate, Calendar.YEAR), field(endDate, Calendar.YEAR));
        monthPicker = addWheel(wheels, 1, 12);
        // Starts at 31; updateDayRange narrows it once a year and month are set.
        dayPicker = addWheel(wheels, 1, 31);
        hourPicker = addWheel(wheels, 0, 23);
        minutePicker = addWheel(wheels, 0, 59);
        // The day wheel has no listener, since only year and month change a month's length.
        NumberPicker.OnValueChangeListener monthLength = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        yearPicker.setOnValueChangedListener(monthLength);
        monthPicker.setOnValueChangedListener(monthLength);

        LinearLayout buttons = new LinearLayout(context);
        TextView cancelButton = addButton(buttons, context.getString(R.string.cancle));
        TextView sureButton = addButton(buttons, context.getString(R.string.sure));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then the time the wheels show at the moment of
                // the tap is reported.
                dismiss();
                handler.handle(format.format(selectedDate()));
            }
        });

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(wheels);
        root.addView(buttons);
        setContentView(root);
        // Runs last because setIsLoop touches all five wheels, which must exist by then.
        setIsLoop(false);
    }

    private NumberPicker addWheel(LinearLayout parent, int min, int max) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Blocks the picker's inner edit field, so tapping a wheel does not open the soft keyboard
        // and values change only by scrolling.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        parent.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private TextView addButton(LinearLayout parent, String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        // Vertical padding is 30 raw pixels at any density.
        button.setPadding(0, 30, 0, 30);
        parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    /**
     * Any text the pattern cannot read, e.g. a date with no time part, gives otherwise.
     */
    private Date parse(String time, Date otherwise) {
        try {
            return format.parse(time);
        } catch (ParseException e) {
            return otherwise;
        }
    }

    private static int field(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar months count from 0, so MONTH is shifted into the wheel's 1 to 12; other fields
        // pass through unchanged.
        return field == Calendar.MONTH ? calendar.get(field) + 1 : calendar.get(field);
    }

    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        // Minus one turns the wheel's month into Calendar's 0-based month. Day 1 keeps the
        // calendar inside that month, since a later day could roll a short month over into the
        // next.
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        // E.g. February of a leap year gives 29. NumberPicker pulls a current value above the new
        // maximum down to it.
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /** The wheels' time, moved to the start or the end when it lies outside the range. */
    private Date selectedDate() {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so the result is a whole minute and equals a
        // bound exactly at that bound's minute.
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, dayPicker.getValue(),
                hourPicker.getValue(), minutePicker.getValue());
        Date date = calendar.getTime();
        // E.g. with the year wheel at the start's year and an earlier month, startDate itself is
        // returned.
        return date.before(startDate) ? startDate : date.after(endDate) ? endDate : date;
    }

    /** Opens the picker at time; a text not in the yyyy-MM-dd HH:mm form opens it at the end. */
    public void show(String time) {
        Date date = parse(time, endDate);
        // Text that does not parse and a time outside the range both open the picker at endDate.
        if (date.before(startDate) || date.after(endDate)) {
            date = endDate;
        }
        yearPicker.setValue(field(date, Calendar.YEAR));
        monthPicker.setValue(field(date, Calendar.MONTH));
        // Must come after year and month and before the day, or a day 31 could be clipped to the
        // previous month's length.
        updateDayRange();
        dayPicker.setValue(field(date, Calendar.DAY_OF_MONTH));
        hourPicker.setValue(field(date, Calendar.HOUR_OF_DAY));
        minutePicker.setValue(field(date, Calendar.MINUTE));
        show();
    }

    /** Shows or hides the hour and minute wheels (显示时和分). */
    public void showSpecificTime(boolean show) {
        hourPicker.setVisibility(show ? View.VISIBLE : View.GONE);
        minutePicker.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Whether the wheels scroll round from their last value to their first (循环滚动). */
    public void setIsLoop(boolean loop) {
        for (NumberPicker picker : new NumberPicker[]{yearPicker, monthPicker, dayPicker, hourPicker, minutePicker}) {
            picker.setWrapSelectorWheel(loop);
        }
    }
}
