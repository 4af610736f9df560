// Stand-in for the IM cloud SDK: a video message body.
package com.syroren.im.model.chat.contents;

import com.syroren.im.model.chat.Content;

public class Video extends Content {
    public String videoUrl;
    public long duration;
    public int width;
    public int height;
    public String coverUrl;
    public String coverThumbUrl;
    public int coverWidth;
    public int coverHeight;

    public static Video create(String path, long duration, int width, int height, int thumb,
                               String thumbPath, int thumbWidth, int thumbHeight) {
        Video video = new Video();
        video.videoUrl = path;
        video.duration = duration;
        video.width = width;
        video.height = height;
        video.coverUrl = thumbPath;
        video.coverThumbUrl = thumbPath;
        video.coverWidth = thumbWidth;
        video.coverHeight = thumbHeight;
        return video;
    }

    @Override
    public String toString() {
        return "Video{" + videoUrl + "}";
    }
}
