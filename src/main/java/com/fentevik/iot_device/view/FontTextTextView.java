package com.fentevik.iot_device.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fentevik.iot_device.app.MyApplication3;

/**
 * TextView in the app's typeface (assets/fonts/type.otf, loaded by MyApplication3). Before the
 * Application has loaded it, the text keeps the default typeface.
 */
public class FontTextTextView extends TextView {

    public FontTextTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (MyApplication3.typeface != null) {
            setTypeface(MyApplication3.typeface);
        }
    }

    /** Shows text with every occurrence of part (e.g. the search keyword) in color. */
    public void setSpecifiedTextsColor(String text, String part, int color) {
        SpannableString spannable = new SpannableString(text);
        if (!TextUtils.isEmpty(part)) {
            for (int start = text.indexOf(part); start >= 0; start = text.indexOf(part, start + part.length())) {
                spannable.setSpan(new ForegroundColorSpan(color), start, start + part.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(spannable);
    }
}
