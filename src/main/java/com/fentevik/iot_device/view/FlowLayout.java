/*
 * Measures and places children in rows. onMeasure fills each row greedily up to the available
 * width and stores the rows in a shared list, and onLayout then places those rows, so each layout
 * uses the rows from the last measure pass. outerWidth, rowWidth and rowHeight all include
 * margins, and the layout-params overrides give every child MarginLayoutParams so their casts
 * hold. maxLines caps both the measured height and the rows that are shown, and align splits the
 * spare width of each full row into equal gaps.
 */
package com.fentevik.iot_device.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式布局: lays its children (tags, chips) out left to right and starts a new row when the next
 * child does not fit. Children's margins count.
 */
public class FlowLayout extends ViewGroup {
    /**
     * Filled by onMeasure and read by onLayout; it holds only children that are not GONE.
     */
    private List<List<View>> rows = new ArrayList<List<View>>();
    private int maxLines = Integer.MAX_VALUE;
    private boolean align;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows only the first lines rows; children in later rows are not shown. */
    public void specifyLines(int lines) {
        maxLines = lines;
        requestLayout();
    }

    /** From now on, every row but the last spreads its children over the whole width. */
    public void relayoutToAlign() {
        align = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED width never wraps, so all children share one row.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        rows.clear();
        List<View> row = null;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            // An empty row always takes the child, so a child wider than maxWidth gets a row of
            // its own. E.g. maxWidth 100 with outer widths 60, 30 and 20: 60+30 fits, 90+20 does
            // not, giving rows [60,30] and [20].
            if (row == null || !row.isEmpty() && rowWidth(row) + outerWidth(child) > maxWidth) {
                row = new ArrayList<View>();
                rows.add(row);
            }
            row.add(child);
            // The widest row becomes the width this view asks for.
            usedWidth = Math.max(usedWidth, rowWidth(row));
        }
        int height = 0;
        // Rows past maxLines add no height.
        for (int i = 0; i < rows.size() && i < maxLines; i++) {
            height += rowHeight(rows.get(i));
        }
        // resolveSize keeps each size within the parent's EXACTLY or AT_MOST limit.
        setMeasuredDimension(resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        for (int i = 0; i < rows.size(); i++) {
            List<View> row = rows.get(i);
            // The last row and rows with one child keep the natural spacing. E.g. width 300, row
            // width 240, three children: gap 30. Integer division can leave up to row.size() - 2
            // pixels unused at the right.
            int gap = align && i < rows.size() - 1 && row.size() > 1 ? (width - rowWidth(row)) / (row.size() - 1) : 0;
            int left = getPaddingLeft();
            for (View child : row) {
                MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
                if (i < maxLines) {
                    int childLeft = left + params.leftMargin;
                    int childTop = top + params.topMargin;
                    child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                } else {
                    // Children past maxLines get zero size, so they take no space and show
                    // nothing.
                    child.layout(0, 0, 0, 0);
                }
                // A gap is also added after the last child; nothing uses it.
                left += outerWidth(child) + gap;
            }
            top += rowHeight(row);
        }
    }

    private static int outerWidth(View child) {
        // The cast holds because checkLayoutParams and the generate methods make every child's
        // params MarginLayoutParams.
        MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
        return child.getMeasuredWidth() + params.leftMargin + params.rightMargin;
    }

    private static int rowWidth(List<View> row) {
        int width = 0;
        for (View child : row) {
            width += outerWidth(child);
        }
        return width;
    }

    private static int rowHeight(List<View> row) {
        int height = 0;
        for (View child : row) {
            MarginLayoutParams params = (MarginLayoutParams) child.getLayoutParams();
            height = Math.max(height, child.getMeasuredHeight() + params.topMargin + params.bottomMargin);
        }
        return height;
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams params) {
        return new MarginLayoutParams(params);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams params) {
        // Returning false for plain LayoutParams makes ViewGroup convert them through
        // generateLayoutParams(LayoutParams) when a child is added.
        return params instanceof MarginLayoutParams;
    }
}
