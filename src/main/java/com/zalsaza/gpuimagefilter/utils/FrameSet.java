/*
 * Groups point segments under one timestamp; each Segment keeps x and y values in two parallel
 * lists that start empty.
 */
package com.zalsaza.gpuimagefilter.utils;

import java.util.ArrayList;
import java.util.List;

public class FrameSet {
    public long timestamp;
    public List<Segment> segments = null;

    public static class Segment {
        public List<Float> xValues = new ArrayList();
        public List<Float> yValues = new ArrayList();
    }

    public FrameSet(long timestamp) {
        this.timestamp = timestamp;
        this.segments = new ArrayList();
    }
}
