// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh), which no registry serves:
// the view shown above the content while refreshing (a View that implements this).
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {
    default View getView() {
        return (View) this;
    }
}
