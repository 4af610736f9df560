// Stand-in for the Thunder live media SDK (com.thunder.livesdk): no media; calls succeed and
// the events the app waits for come back through ThunderEventHandler on the engine looper.
package com.thunder.livesdk;

import android.view.View;

public class ThunderVideoCanvas {
    public View mView;
    public int mRenderMode;
    public String mUid;
    public int mSeatIndex = -1;

    public ThunderVideoCanvas(View view, int renderMode, String uid) {
        mView = view;
        mRenderMode = renderMode;
        mUid = uid;
    }

    public ThunderVideoCanvas(View view, int renderMode, String uid, int seatIndex) {
        this(view, renderMode, uid);
        mSeatIndex = seatIndex;
    }
}
