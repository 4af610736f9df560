/* Stand-in for the transvod video player SDK (not served by any registry): keeps the player state the app reads, plays nothing. */
package com.yy.transvod.player;

public interface OnPlayerFirstVideoFrameShowListener {
    void onPlayerFirstVideoFrameShow(VodPlayer player, int width, int height, int time);
}
