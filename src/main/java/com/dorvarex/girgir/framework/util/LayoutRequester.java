/*
 * Runnable that requests a fresh layout pass of its coordinatorLayout, which must be assigned
 * before run is called.
 */
package com.dorvarex.girgir.framework.util;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

class LayoutRequester implements Runnable {

    public CoordinatorLayout coordinatorLayout;

    @Override
    public void run() {
        coordinatorLayout.requestLayout();
    }

}
