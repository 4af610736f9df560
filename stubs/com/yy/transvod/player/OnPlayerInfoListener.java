/* Stand-in for the transvod video player SDK (not served by any registry): keeps the player state the app reads, plays nothing. */
package com.yy.transvod.player;

public interface OnPlayerInfoListener {
    void onPlayerInfo(VodPlayer player, int infoType, long infoValue);

    void onPlayerVideoSizeUpdate(VodPlayer player, int width, int height);

    void onPlayerVideoQualityChange(String switchResult);
}
