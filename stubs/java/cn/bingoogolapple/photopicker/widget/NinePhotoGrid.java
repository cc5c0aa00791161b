// Part of the small working replacement for BGAPhotoPicker (written from this app's calls): the
// grid the three nine-photo layouts share. Shows image paths or URLs three to a row as square
// thumbnails (Glide), with a delete badge on each when editable and a "+" cell after them when
// plusEnable and fewer than maxItemCount; taps go to the subclass.
package cn.bingoogolapple.photopicker.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * setData ends in rebuild, as the subclass setters do, and rebuild removes every child and makes
 * one cell per path and then the plus cell, so the position each listener holds stays correct only
 * until the next rebuild. onMeasure makes each child a square one third of the padded width less
 * two gaps, and onLayout puts child i in column i % 3 and row i / 3.
 */
public abstract class NinePhotoGrid extends ViewGroup {
    private static final int COLUMNS = 3;
    private final int gap;
    protected ArrayList<String> data = new ArrayList<>();
    protected int maxItemCount = 9;
    protected boolean editable;
    protected boolean plusEnable;

    public NinePhotoGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    public void setData(ArrayList<String> photos) {
        data = photos == null ? new ArrayList<String>() : new ArrayList<>(photos);
        rebuild();
    }

    public ArrayList<String> getData() {
        return data;
    }

    public int getItemCount() {
        return data.size();
    }

    protected abstract void onClickItem(View view, int position);

    protected void onClickPlus(View view) {
    }

    protected void onClickDelete(View view, int position) {
    }

    protected void rebuild() {
        removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            final int position = i;
            FrameLayout cell = new FrameLayout(getContext());
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(getContext()).load(data.get(i)).placeholder(android.R.color.darker_gray).centerCrop().into(image);
            cell.addView(image);
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickItem(v, position);
                }
            });
            if (editable) {
                TextView delete = label("×");
                delete.setBackgroundColor(0x99000000);
                delete.setTextColor(Color.WHITE);
                delete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickDelete(v, position);
                    }
                });
                cell.addView(delete, new FrameLayout.LayoutParams(gap * 6, gap * 6, Gravity.TOP | Gravity.END));
            }
            addView(cell);
        }
        if (plusEnable && data.size() < maxItemCount) {
            TextView plus = label("+");
            plus.setTextSize(32);
            plus.setBackgroundColor(Color.LTGRAY);
            plus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickPlus(v);
                }
            });
            addView(plus);
        }
    }

    private TextView label(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cell = Math.max(0, (width - getPaddingLeft() - getPaddingRight() - gap * (COLUMNS - 1)) / COLUMNS);
        int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        setMeasuredDimension(width, getPaddingTop() + getPaddingBottom() + rows * cell + Math.max(0, rows - 1) * gap);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = getPaddingLeft() + (i % COLUMNS) * (child.getMeasuredWidth() + gap);
            int top = getPaddingTop() + (i / COLUMNS) * (child.getMeasuredHeight() + gap);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
