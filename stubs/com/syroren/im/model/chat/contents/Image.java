// Stand-in for the IM cloud SDK: an image message body.
package com.syroren.im.model.chat.contents;

import com.syroren.im.model.chat.Content;

public class Image extends Content {
    public String originUrl;
    public String thumbUrl;
    public int width;
    public int height;

    public static Image create(String path, int width, int height) {
        Image image = new Image();
        image.originUrl = path;
        image.thumbUrl = path;
        image.width = width;
        image.height = height;
        return image;
    }

    @Override
    public String toString() {
        return "Image{" + originUrl + " " + width + "x" + height + "}";
    }
}
