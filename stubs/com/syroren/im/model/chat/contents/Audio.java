// Stand-in for the IM cloud SDK: a voice message body.
package com.syroren.im.model.chat.contents;

import com.syroren.im.model.chat.Content;

public class Audio extends Content {
    public String url;
    public int duration;

    public static Audio create(String path, int duration) {
        Audio audio = new Audio();
        audio.url = path;
        audio.duration = duration;
        return audio;
    }

    @Override
    public String toString() {
        return "Audio{" + url + " " + duration + "}";
    }
}
