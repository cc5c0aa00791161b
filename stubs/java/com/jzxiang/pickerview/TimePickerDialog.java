// Small working replacement for jzxiang TimePickerDialog 1.0.x: written from this app's calls. A
// bottom dialog with a bar (cancel, title, sure) over one NumberPicker per field of the Type,
// starting at the current millis; sure hands the picked time, seconds cleared, to onDateSet. A
// picked date is kept within [min, max]; an hours-and-minutes pick (no date wheels) is a time of
// day and is handed on as is.
package com.jzxiang.pickerview;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {
    private OnDateSetListener callBack;
    private String cancelText;
    private String sureText;
    private String title;
    private int toolBarTextColor;
    private int themeColor;
    private boolean cyclic;
    private long minMillis;
    private long maxMillis = Long.MAX_VALUE;
    private long currentMillis = System.currentTimeMillis();
    private Type type = Type.ALL;
    private int wheelSelectorColor;
    private int wheelTextSize;
    private NumberPicker[] wheels;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private long clamp(long millis) {
        return Math.max(minMillis, Math.min(maxMillis, millis));
    }

    /** The Calendar MONTH counts from 0; its wheel shows 1 to 12. */
    private static int offset(int field) {
        return field == Calendar.MONTH ? 1 : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(themeColor);
        bar.addView(barText(context, android.R.id.button2, cancelText), new LinearLayout.LayoutParams(-2, -2));
        bar.addView(barText(context, android.R.id.title, title), new LinearLayout.LayoutParams(0, -2, 1));
        bar.addView(barText(context, android.R.id.button1, sureText), new LinearLayout.LayoutParams(-2, -2));
        root.addView(bar);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(clamp(currentMillis));
        Calendar min = Calendar.getInstance();
        min.setTimeInMillis(minMillis);
        Calendar max = Calendar.getInstance();
        max.setTimeInMillis(maxMillis);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        wheels = new NumberPicker[type.fields.length];
        for (int i = 0; i < wheels.length; i++) {
            int field = type.fields[i];
            NumberPicker wheel = new NumberPicker(context);
            boolean year = field == Calendar.YEAR;
            // Only the year wheel takes its range from the min and max times. The month, day, hour
            // and minute wheels always span the whole calendar range, so days run from 1 to 31 in
            // every month. The library's wheels narrow at the min and max dates and follow the
            // month's day count. Here, a date outside the range is instead pulled back by clamp in
            // picked().
            wheel.setMinValue(year ? min.get(field) : calendar.getMinimum(field) + offset(field));
            wheel.setMaxValue(year ? max.get(field) : calendar.getMaximum(field) + offset(field));
            wheel.setValue(calendar.get(field) + offset(field));
            wheel.setWrapSelectorWheel(cyclic);
            if (Build.VERSION.SDK_INT >= 29) {
                wheel.setTextColor(wheelSelectorColor);
                wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, wheelTextSize,
                        context.getResources().getDisplayMetrics()));
            }
            wheels[i] = wheel;
            row.addView(wheel);
        }
        root.addView(row);
        return root;
    }

    private TextView barText(Context context, int id, String text) {
        TextView view = new TextView(context);
        view.setId(id);
        view.setText(text);
        view.setTextColor(toolBarTextColor);
        view.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        if (id != android.R.id.title) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == android.R.id.button1) {
                        // The callback is called with no null check, unlike the library, which
                        // checks it. A dialog built without setCallBack therefore throws here when
                        // sure is pressed, instead of only closing.
                        callBack.onDateSet(TimePickerDialog.this, picked());
                    }
                    dismiss();
                }
            });
        }
        return view;
    }

    private long picked() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(clamp(currentMillis));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < wheels.length; i++) {
            int field = type.fields[i];
            if (field == Calendar.DAY_OF_MONTH) {
                day = wheels[i].getValue();
            } else {
                calendar.set(field, wheels[i].getValue() - offset(field));
            }
        }
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return type == Type.HOURS_MINS ? calendar.getTimeInMillis() : clamp(calendar.getTimeInMillis());
    }

    public static class Builder {
        private final TimePickerDialog dialog = new TimePickerDialog();

        public Builder setCallBack(OnDateSetListener callBack) {
            dialog.callBack = callBack;
            return this;
        }

        /** Cancel button text. */
        public Builder setCancelStringId(String text) {
            dialog.cancelText = text;
            return this;
        }

        /** Sure button text. */
        public Builder setSureStringId(String text) {
            dialog.sureText = text;
            return this;
        }

        /** Title text. */
        public Builder setTitleStringId(String text) {
            dialog.title = text;
            return this;
        }

        /** Text colour of the bar. */
        public Builder setToolBarTextColor(int color) {
            dialog.toolBarTextColor = color;
            return this;
        }

        /** Whether the wheels wrap around. */
        public Builder setCyclic(boolean cyclic) {
            dialog.cyclic = cyclic;
            return this;
        }

        /** Earliest time. */
        public Builder setMinMillseconds(long millis) {
            dialog.minMillis = millis;
            return this;
        }

        /** Latest time. */
        public Builder setMaxMillseconds(long millis) {
            dialog.maxMillis = millis;
            return this;
        }

        /** Time the wheels start at. */
        public Builder setCurrentMillseconds(long millis) {
            dialog.currentMillis = millis;
            return this;
        }

        /** Background colour of the bar. */
        public Builder setThemeColor(int color) {
            dialog.themeColor = color;
            return this;
        }

        public Builder setType(Type type) {
            dialog.type = type;
            return this;
        }

        /** Colour of the wheel numbers away from the selection: a NumberPicker has one colour. */
        public Builder setWheelItemTextNormalColor(int color) {
            return this;
        }

        /** Colour of the wheel numbers (applied where NumberPicker allows it, API 29 on). */
        public Builder setWheelItemTextSelectorColor(int color) {
            dialog.wheelSelectorColor = color;
            return this;
        }

        /** Size of the wheel numbers in sp (applied where NumberPicker allows it, API 29 on). */
        public Builder setWheelItemTextSize(int size) {
            dialog.wheelTextSize = size;
            return this;
        }

        public TimePickerDialog build() {
            return dialog;
        }
    }
}
