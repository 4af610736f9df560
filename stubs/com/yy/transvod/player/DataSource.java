/* Stand-in for the transvod video player SDK (not served by any registry): keeps the player state the app reads, plays nothing. */
package com.yy.transvod.player;

public class DataSource {
    public final String url;
    public final int proto;

    public DataSource(String url, int proto) {
        this.url = url;
        this.proto = proto;
    }
}
