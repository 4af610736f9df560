// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry serves:
// the view shown below the content while loading more (a View that implements this).
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshFooter {
    default View getView() {
        return (View) this;
    }
}
