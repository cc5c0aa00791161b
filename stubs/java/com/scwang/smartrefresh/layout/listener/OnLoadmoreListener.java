// Small working replacement for SmartRefreshLayout 1.x OnLoadmoreListener: written from this
// app's calls. Called on the main thread when the content is pulled up (or scrolled) at its end.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadmoreListener {
    void onLoadmore(RefreshLayout refreshlayout);
}
