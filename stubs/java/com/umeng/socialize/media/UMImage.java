// Stand-in for the Umeng share SDK: an image to share, given as a resource id (not kept, as nothing
// is shared).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int resId) {
    }
}
