// Stand-in for the IM cloud SDK: a raw custom message body.
package com.syroren.im.model.chat.contents;

import com.syroren.im.model.chat.Content;

public class CustomContent extends Content {
    public final byte[] data;

    public CustomContent(byte[] data) {
        this.data = data;
    }
}
