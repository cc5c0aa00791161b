// Stand-in for the Baidu map SDK: getContext answers the application context, with no SDK to
// initialize (the process's current Application, found through ActivityThread).
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
