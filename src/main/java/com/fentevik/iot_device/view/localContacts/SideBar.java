/*
 * Draws 27 labels in equal-height rows and turns the vertical touch position into a row. The
 * chosen field, shared by onDraw and onTouchEvent, colours the held label and suppresses repeat
 * reports. Both setters have to run before any touch arrives, because onTouchEvent calls the
 * TextView and the listener directly.
 */
package com.fentevik.iot_device.view.localContacts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fentevik.iot_device.R;

/**
 * 字母索引条 beside the local contacts list: A to Z and "#" (the letter of names that start with
 * no letter). Touching or sliding over a letter reports it and shows it large in the given
 * TextView until the finger lifts.
 */
public class SideBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
    /**
     * -1 means no letter is held. It returns to -1 when the finger lifts or the gesture is
     * cancelled.
     */
    private int chosen = -1;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextView letterView;
    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView letterView) {
        this.letterView = letterView;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.onTouchingLetterChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen ? getResources().getColor(R.color.login_button_color) : Color.GRAY);
            // The baseline sits at the bottom of row i, raised by half the gap between row height
            // and text size. For example, on a 540 px bar each row is 20 px, and 16 px text puts
            // row 0's baseline at 18.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cellHeight * (i + 1) - (cellHeight - paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            chosen = -1;
            letterView.setVisibility(View.INVISIBLE);
            invalidate();
            return true;
        }
        // For example, y = 95 on a 540 px bar gives 95/540·27 = 4.75, so index 4, which is E. The
        // range check drops indexes of 27 or more.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (index != chosen && index >= 0 && index < LETTERS.length) {
            chosen = index;
            onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
            letterView.setText(LETTERS[index]);
            letterView.setVisibility(View.VISIBLE);
            invalidate();
        }
        return true;
    }
}
