/* Stand-in for the transvod video player SDK (not served by any registry): keeps the player state the app reads, plays nothing. */
package com.yy.transvod.player;

import android.content.Context;
import android.view.TextureView;

/**
 * Keeps only a uid, a TextureView and the last url set. start, resume, pause and stop call the
 * state and pause listeners at once, on the caller's thread. Duration, position and video size
 * stay 0, as nothing plays.
 */
public class VodPlayer {
    /** Player states as the SDK reports them: 4 playing, 5 paused, 6 stopped. */
    public static final int STATE_PLAYING = 4;
    public static final int STATE_PAUSED = 5;
    public static final int STATE_STOPPED = 6;

    private static int nextUid = 1;

    private final int playerUID;
    private final TextureView playerView;
    private String playingUrl;
    private OnPlayerStateUpdateListener stateUpdateListener;
    private OnPlayerVideoPlayStatChangedListener playStatChangedListener;

    public VodPlayer(Context context, PlayerOptions options) {
        playerUID = nextUid++;
        playerView = new TextureView(context);
    }

    public int getPlayerUID() { return playerUID; }

    public Object getPlayerView() { return playerView; }

    public String getPlayingUrl() { return playingUrl; }

    public long getDuration() { return 0L; }

    public long getCurrentPosition() { return 0L; }

    public int getVideoWidth() { return 0; }

    public int getVideoHeight() { return 0; }

    public void setDataSource(DataSource source) { playingUrl = source == null ? null : source.url; }

    public void setDisplayMode(int mode) { }

    public void setNumberOfLoops(int times) { }

    public void setVolume(int volume) { }

    public void seekTo(long time) { }

    public void start() { state(STATE_PLAYING); }

    public void resume() { state(STATE_PLAYING); paused(false); }

    public void pause() { state(STATE_PAUSED); paused(true); }

    public void stop() { state(STATE_STOPPED); }

    public void release() { stateUpdateListener = null; playStatChangedListener = null; }

    private void state(int state) {
        if (stateUpdateListener != null) stateUpdateListener.onPlayerStateUpdate(this, state, 0);
    }

    private void paused(boolean paused) {
        if (playStatChangedListener != null) playStatChangedListener.onPlayerVideoPlayPaused(paused);
    }

    public void setOnPlayerStateUpdateListener(OnPlayerStateUpdateListener l) { stateUpdateListener = l; }

    public void setOnPlayerVideoPlayStatChangedListener(OnPlayerVideoPlayStatChangedListener l) { playStatChangedListener = l; }

    /**
     * These setters drop their listener, so completion, error, position and info callbacks never
     * come.
     */
    public void setOnPlayerPlayCompletionListener(OnPlayerPlayCompletionListener l) { }

    public void setOnPlayerLoadingUpdateListener(OnPlayerLoadingUpdateListener l) { }

    public void setOnPlayerFirstVideoFrameShowListener(OnPlayerFirstVideoFrameShowListener l) { }

    public void setOnPlayerErrorListener(OnPlayerErrorListener l) { }

    public void setOnPlayerPlayPositionUpdateListener(OnPlayerPlayPositionUpdateListener l) { }

    public void setOnPlayerCachePositionUpdateListener(OnPlayerCachePositionUpdateListener l) { }

    public void setOnPlayerInfoListener(OnPlayerInfoListener l) { }
}
