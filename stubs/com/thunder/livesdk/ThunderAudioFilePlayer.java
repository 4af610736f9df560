// Stand-in for the Thunder live media SDK (com.thunder.livesdk): no media; calls succeed and
// the events the app waits for come back through ThunderEventHandler on the engine looper.
package com.thunder.livesdk;

/** Plays nothing; keeps the settings it is given and reports the end of play through its callback. */
public class ThunderAudioFilePlayer {
    private IThunderAudioFilePlayerEventCallback callback;
    private int localVolume = 100;
    private int publishVolume = 100;
    private long totalMs;
    private long currentMs;

    public boolean open(String path) { currentMs = 0; return true; }
    public void close() { currentMs = 0; }
    public void play() {}
    public void stop() { currentMs = 0; }
    public void pause() {}
    public void resume() {}
    public void seek(long timeMS) { currentMs = timeMS; }
    public long getTotalPlayTimeMS() { return totalMs; }
    public void setTotalPlayTimeMS(long timeMS) { totalMs = timeMS; }
    public long getCurrentPlayTimeMS() { return currentMs; }
    public void setPlayVolume(int volume) { localVolume = volume; publishVolume = volume; }
    public int setPlayerLocalVolume(int volume) { localVolume = volume; return 0; }
    public int setPlayerPublishVolume(int volume) { publishVolume = volume; return 0; }
    public int getPlayerLocalVolume() { return localVolume; }
    public int getPlayerPublishVolume() { return publishVolume; }
    public int setLooping(int cycle) { return 0; }
    public void setSemitone(int semitone) {}
    public void setTempo(float tempo) {}
    public void setPosition(int azimuth) {}
    public void enablePublish(boolean enable) {}
    public boolean enableVolumeIndication(boolean enable, int interval) { return true; }
    public void setPlayerEventCallback(IThunderAudioFilePlayerEventCallback callback) { this.callback = callback; }
}
