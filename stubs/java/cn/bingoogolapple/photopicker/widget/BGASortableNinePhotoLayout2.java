// Small working replacement for the forked BGAPhotoPicker's BGASortableNinePhotoLayout2: written
// from this app's calls. The same editable grid as BGASortableNinePhotoLayout, with its own Delegate.
package cn.bingoogolapple.photopicker.widget;

import android.content.Context;
import android.util.AttributeSet;

public class BGASortableNinePhotoLayout2 extends SortableNinePhotoGrid<BGASortableNinePhotoLayout2> {

    public interface Delegate extends SortableNinePhotoGrid.Delegate<BGASortableNinePhotoLayout2> {
    }

    public BGASortableNinePhotoLayout2(Context context) {
        this(context, null);
    }

    public BGASortableNinePhotoLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
