// Small working replacement for LitePal 1.x LitePal: written from this app's calls, not the
// library's source. Keeps the application context that Connector opens the database with.
package org.litepal;

import android.content.Context;

public class LitePal {
    private static Context context;

    public static void initialize(Context context) {
        LitePal.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
