// Part of the small working replacement for BGAPhotoPicker (written from this app's calls): what
// BGASortableNinePhotoLayout and its fork BGASortableNinePhotoLayout2 share. An editable grid
// whose plus, delete and photo taps go to a Delegate typed by the layout class L.
package cn.bingoogolapple.photopicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public abstract class SortableNinePhotoGrid<L extends SortableNinePhotoGrid<L>> extends NinePhotoGrid {

    public interface Delegate<L> {
        void onClickAddNinePhotoItem(L sortableNinePhotoLayout, View view, int position, ArrayList<String> models);

        void onClickDeleteNinePhotoItem(L sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models);

        void onClickNinePhotoItem(L sortableNinePhotoLayout, View view, int position, String model, ArrayList<String> models);
    }

    private Delegate<L> delegate;

    public SortableNinePhotoGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate<L> delegate) {
        this.delegate = delegate;
    }

    public void setMaxItemCount(int maxItemCount) {
        this.maxItemCount = maxItemCount;
        rebuild();
    }

    public int getMaxItemCount() {
        return maxItemCount;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        rebuild();
    }

    public void setPlusEnable(boolean plusEnable) {
        this.plusEnable = plusEnable;
        rebuild();
    }

    /** Photos are not dragged to a new place here; they stay in the order they were added. */
    public void setSortable(boolean sortable) {
    }

    public void addMoreData(ArrayList<String> photos) {
        if (photos != null) {
            data.addAll(photos);
            rebuild();
        }
    }

    public void removeItem(int position) {
        data.remove(position);
        rebuild();
    }

    @SuppressWarnings("unchecked")
    private L self() {
        return (L) this;
    }

    @Override
    protected void onClickPlus(View view) {
        if (delegate != null) {
            delegate.onClickAddNinePhotoItem(self(), view, data.size(), data);
        }
    }

    @Override
    protected void onClickDelete(View view, int position) {
        if (delegate != null) {
            delegate.onClickDeleteNinePhotoItem(self(), view, position, data.get(position), data);
        }
    }

    @Override
    protected void onClickItem(View view, int position) {
        if (delegate != null) {
            delegate.onClickNinePhotoItem(self(), view, position, data.get(position), data);
        }
    }
}
