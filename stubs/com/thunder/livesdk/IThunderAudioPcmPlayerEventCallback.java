// Stand-in for the Thunder live media SDK (com.thunder.livesdk): no media; calls succeed and
// the events the app waits for come back through ThunderEventHandler on the engine looper.
package com.thunder.livesdk;

import java.nio.ByteBuffer;

public interface IThunderAudioPcmPlayerEventCallback {
    int onPullAudioPcmData(ByteBuffer buffer);
    default void onAudioPcmVolumeInfo(long volume, long currentMs) {}
}
