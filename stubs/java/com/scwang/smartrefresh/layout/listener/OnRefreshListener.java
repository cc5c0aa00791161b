// Small working replacement for SmartRefreshLayout 1.x OnRefreshListener: written from this
// app's calls. Called on the main thread when the content is pulled down at its top.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshlayout);
}
