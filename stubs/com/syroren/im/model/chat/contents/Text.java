// Stand-in for the IM cloud SDK: a text message body.
package com.syroren.im.model.chat.contents;

import com.syroren.im.model.chat.Content;

public class Text extends Content {
    public final String text;

    public Text(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "Text{" + text + "}";
    }
}
