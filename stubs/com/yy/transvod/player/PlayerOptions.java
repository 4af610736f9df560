/* Stand-in for the transvod video player SDK (not served by any registry): keeps the player state the app reads, plays nothing. */
package com.yy.transvod.player;

public class PlayerOptions {
    public String cacheDirectory;
    public int videoCodec;
    public int audioCodec;
    public int videoSeekMode;
    public boolean usingSurfaceView;
}
