// Small working replacement for BGAPhotoPicker's BGASortableNinePhotoLayout: written from this
// app's calls. An editable grid of photos with a "+" cell; taps reach the Delegate.
package cn.bingoogolapple.photopicker.widget;

import android.content.Context;
import android.util.AttributeSet;

public class BGASortableNinePhotoLayout extends SortableNinePhotoGrid<BGASortableNinePhotoLayout> {

    public interface Delegate extends SortableNinePhotoGrid.Delegate<BGASortableNinePhotoLayout> {
    }

    public BGASortableNinePhotoLayout(Context context) {
        this(context, null);
    }

    public BGASortableNinePhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
