package com.yy.imagepicker.image.bean;

import java.io.Serializable;

/**
 * One picked picture or video: its file path and what the media store says of it.
 */
public class ImageItem implements Serializable {
    public String name;
    public String path;
    public String uri;
    public String mimeType = "";
    public long size;
    public int width;
    public int height;
    public long duration;
    public long addTime;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImageItem)) return false;
        String other = ((ImageItem) o).path;
        return path != null ? path.equals(other) : other == null && this == o;
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : System.identityHashCode(this);
    }
}
