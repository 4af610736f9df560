/* Stand-in for the transvod video player SDK (not served by any registry): keeps the player state the app reads, plays nothing. */
package com.yy.transvod.player;

public interface OnPlayerErrorListener {
    void onPlayerError(VodPlayer player, String url, int errorCode, int extra);
}
