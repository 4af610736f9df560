// Stand-in for the licensed-music SDK (com.tencent.txcopyrightedmedia): no media is fetched; a
// preloaded song is reported ready at once and its URI names the song, for the player stand-in.
package com.tencent.txcopyrightedmedia;

import android.content.Context;

public class TXCopyrightedMedia {
    public interface PreloadCallback {
        void onPreloadComplete(String musicId, int errorCode, String message);
    }

    private static final TXCopyrightedMedia INSTANCE = new TXCopyrightedMedia();
    private String licenseKey;

    public static TXCopyrightedMedia instance() { return INSTANCE; }

    public void setLicense(Context context, String licenseUrl, String licenseKey) { this.licenseKey = licenseKey; }

    public void init() {}

    /** Reports the song ready (error 0) when a play token is given, else error -1. */
    public void preloadMusic(String musicId, String playToken, PreloadCallback callback) {
        boolean ok = playToken != null && !playToken.isEmpty();
        callback.onPreloadComplete(musicId, ok ? 0 : -1, ok ? "" : "no play token");
    }

    public String genMusicURI(String musicId) { return "CopyRightMusic://audio?musicId=" + musicId; }
}
