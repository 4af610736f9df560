// Stand-in for the Thunder live media SDK (com.thunder.livesdk): no media; calls succeed and
// the events the app waits for come back through ThunderEventHandler on the engine looper.
package com.thunder.livesdk;

/** Plays nothing; keeps the settings it is given. */
public class ThunderAudioPcmPlayer {
    private IThunderAudioPcmPlayerEventCallback callback;
    private int localVolume = 100;
    private int publishVolume = 100;

    public int open(int sampleRate, int channels) { return 0; }
    public void close() {}
    public int play() { return 0; }
    public int stop() { return 0; }
    public int pause() { return 0; }
    public int resume() { return 0; }
    private long totalMs;
    private long currentMs;

    public int seek(long timeMS) { currentMs = timeMS; return 0; }
    public long getTotalPlayTimeMS() { return totalMs; }
    public void setTotalPlayTimeMS(long timeMS) { totalMs = timeMS; }
    public long getCurrentPlayTimeMS() { return currentMs; }
    public int setPlayVolume(int volume) { localVolume = volume; publishVolume = volume; return 0; }
    public int setPlayerLocalVolume(int volume) { localVolume = volume; return 0; }
    public int setPlayerPublishVolume(int volume) { publishVolume = volume; return 0; }
    public int getPlayerLocalVolume() { return localVolume; }
    public int getPlayerPublishVolume() { return publishVolume; }
    public int setSemitone(int semitone) { return 0; }
    public int setTempo(float tempo) { return 0; }
    public int setPosition(int azimuth) { return 0; }
    public int enablePublish(boolean enable) { return 0; }
    public int enableVolumeIndication(boolean enable, int interval) { return 0; }
    public void setPlayerEventCallback(IThunderAudioPcmPlayerEventCallback callback) { this.callback = callback; }
}
