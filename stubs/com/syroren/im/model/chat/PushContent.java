// Stand-in for the IM cloud SDK: the offline push text carried with a message.
package com.syroren.im.model.chat;

public class PushContent {
    public final String title;
    public final String content;
    public final byte[] payload;
    public final String iconUrl;

    public PushContent(String title, String content, byte[] payload, String iconUrl) {
        this.title = title;
        this.content = content;
        this.payload = payload;
        this.iconUrl = iconUrl;
    }
}
