/*
 * Draws five copies of one star Path and fills each from the left by the share of the rating that
 * falls in it. A touch sets a whole-number rating. The constructor builds the path once inside a
 * starSize square. onDraw translates the path into each cell, and onTouchEvent maps the touch x to
 * a cell, calls setStar and notifies the listener.
 */
package com.fentevik.iot_device.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fentevik.iot_device.R;
import com.fentevik.iot_device.utils.DensityUtils;

/**
 * 评分星级: five stars, filled up to the rating (a fraction fills part of a star). While the view
 * is clickable, touching the n-th star sets the rating to n and reports it.
 */
public class RatingBar extends View {
    private static final int STAR_COUNT = 5;
    private float star;
    private int starSize, starGap;
    private Path starPath = new Path();
    private Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRatingChangeListener onRatingChangeListener;

    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        starSize = DensityUtils.dp2px(context, 28);
        starGap = DensityUtils.dp2px(context, 8);
        emptyPaint.setColor(Color.LTGRAY);
        fillPaint.setColor(getResources().getColor(R.color.start_color));
        // Five points alternate with five inner corners around the centre of one star cell.
        for (int i = 0; i < 10; i++) {
            // Even steps are outer points at half the cell, so they reach its edge, and odd steps
            // are inner corners at a fifth. The angle starts at -π/2, which points straight up,
            // and turns π/5 per step; for example, i = 1 gives -0.3π.
            double radius = (i % 2 == 0 ? 0.5 : 0.2) * starSize;
            double angle = Math.PI * (i / 5.0 - 0.5);
            float x = (float) (starSize / 2.0 + radius * Math.cos(angle));
            float y = (float) (starSize / 2.0 + radius * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
        setClickable(true);
    }

    public void setStar(float star) {
        this.star = star;
        invalidate();
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The natural width is 5·28 dp + 4·8 dp = 172 dp, which resolveSize then fits to the
        // parent's spec.
        setMeasuredDimension(resolveSize(STAR_COUNT * starSize + (STAR_COUNT - 1) * starGap, widthMeasureSpec),
                resolveSize(starSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < STAR_COUNT; i++) {
            canvas.save();
            canvas.translate(i * (starSize + starGap), 0);
            canvas.drawPath(starPath, emptyPaint);
            // This is the fill share of star i, clamped to 0..1. With star = 2.5, the first two
            // stars get 1, the third (i = 2) gets 0.5 and the rest get 0.
            float filled = Math.max(0, Math.min(1, star - i));
            // The clip sits between save and restore, so it only cuts this cell's filled path.
            canvas.clipRect(0, 0, filled * starSize, starSize);
            canvas.drawPath(starPath, fillPaint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable()) {
            return false;
        }
        // The cell is x / (starSize + starGap) plus one, clamped to 1..5. A touch in a gap counts
        // for the star on its left, and x past the row gives 5.
        int touched = Math.max(1, Math.min(STAR_COUNT, (int) (event.getX() / (starSize + starGap)) + 1));
        // Down, move and up events all land here, so sliding changes the rating. The listener
        // fires only on a change.
        if (touched != star) {
            setStar(touched);
            if (onRatingChangeListener != null) {
                onRatingChangeListener.onRatingChange(star);
            }
        }
        return true;
    }
}
