package com.fentevik.iot_device.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.fentevik.iot_device.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Group headers for a vertical list: the item at each key of the department map gets a header
 * band above it with the department's name; the other items are parted by a thin line.
 */
public class DepartmentDecoration extends RecyclerView.ItemDecoration {
    private Map<Integer, String> departmentNames = new HashMap<Integer, String>();
    private int headerHeight;
    private float dividerHeight, headerLineHeight;
    private Paint linePaint = new Paint();
    private Paint headerPaint = new Paint();
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float textPadding;

    /**
     * @param dividerDp        height of the line between two items of one group, in dp
     * @param headerLineDp     height of the line under each header, in dp
     */
    public DepartmentDecoration(Context context, int lineColor, float dividerDp, float headerLineDp) {
        dividerHeight = dp(context, dividerDp);
        headerLineHeight = dp(context, headerLineDp);
        textPadding = dp(context, 15);
        linePaint.setColor(lineColor);
        headerPaint.setColor(context.getResources().getColor(R.color.bg_color));
        textPaint.setColor(context.getResources().getColor(R.color.item_left));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                context.getResources().getDisplayMetrics()));
    }

    private static float dp(Context context, float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /** Adapter position of each group's first item → the group's name. */
    public void setDepartmentNames(Map<Integer, String> departmentNames) {
        this.departmentNames = departmentNames;
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        outRect.top = departmentNames.containsKey(position) ? headerHeight : (int) Math.ceil(dividerHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        float left = parent.getPaddingLeft();
        float right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            float top = child.getTop();
            String name = departmentNames.get(parent.getChildAdapterPosition(child));
            if (name == null) {
                c.drawRect(left, top - dividerHeight, right, top, linePaint);
                continue;
            }
            c.drawRect(left, top - headerHeight, right, top, headerPaint);
            c.drawRect(left, top - headerLineHeight, right, top, linePaint);
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            float baseline = top - headerHeight / 2f - (metrics.ascent + metrics.descent) / 2;
            c.drawText(name, left + textPadding, baseline, textPaint);
        }
    }
}
