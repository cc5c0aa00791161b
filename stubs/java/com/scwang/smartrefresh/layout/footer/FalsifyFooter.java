// Small working replacement for SmartRefreshLayout 1.x FalsifyFooter: written from this app's
// calls. An empty footer: loading more shows nothing below the content.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.View;

public class FalsifyFooter extends View {
    public FalsifyFooter(Context context) {
        super(context);
    }
}
