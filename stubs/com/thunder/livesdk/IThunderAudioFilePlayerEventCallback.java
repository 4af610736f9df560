// Stand-in for the Thunder live media SDK (com.thunder.livesdk): no media; calls succeed and
// the events the app waits for come back through ThunderEventHandler on the engine looper.
package com.thunder.livesdk;

public abstract class IThunderAudioFilePlayerEventCallback {
    public void onAudioFilePlayEnd() {}
    public void onAudioFileVolume(long volume, long currentMs, long totalMs) {}
    public void onAudioFileStateChange(int event, int errorCode) {}
}
