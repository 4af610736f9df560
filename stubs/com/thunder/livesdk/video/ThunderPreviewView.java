// Stand-in for the Thunder live media SDK (com.thunder.livesdk): no media; calls succeed and
// the events the app waits for come back through ThunderEventHandler on the engine looper.
package com.thunder.livesdk.video;

import android.content.Context;
import android.view.SurfaceView;
import android.widget.FrameLayout;

/** A plain view where the camera preview would be drawn; it shows nothing. */
public class ThunderPreviewView extends FrameLayout {
    private final SurfaceView surfaceView;

    public ThunderPreviewView(Context context) {
        super(context);
        surfaceView = new SurfaceView(context);
        addView(surfaceView);
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }
}
