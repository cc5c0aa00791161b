// Stand-in for the Umeng share SDK: the share API held per Activity. Nothing is shared, so there is
// nothing to release.
package com.umeng.socialize;

import android.content.Context;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void release() {
    }
}
