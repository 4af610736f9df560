// Stand-in for the Thunder live media SDK (com.thunder.livesdk): no media; calls succeed and
// the events the app waits for come back through ThunderEventHandler on the engine looper.
package com.thunder.livesdk;

import android.graphics.Bitmap;
import android.view.View;

public class ThunderMultiVideoViewParam {
    public int mViewId;
    public View mView;
    public Object mVideoViewPositions;
    public Object mBgCoordinate;
    public String mBgImageName;
    public Bitmap mBgBitmap;
}
