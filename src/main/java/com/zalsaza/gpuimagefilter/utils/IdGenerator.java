/*
 * Process-wide counters for ids, frame numbers and texture numbers, each starting at 0 and going
 * up by one per call. getAndIncrement keeps the values distinct across threads until a counter is
 * reset.
 */
package com.zalsaza.gpuimagefilter.utils;

import java.util.concurrent.atomic.AtomicInteger;

public class IdGenerator {
    public static int lastId = -1;
    public static AtomicInteger idCounter = new AtomicInteger(0);
    public static AtomicInteger frameCounter = new AtomicInteger(0);
    public static AtomicInteger textureCounter = new AtomicInteger(0);

    public static int nextId() {
        return idCounter.getAndIncrement();
    }

    public static int nextFrameNumber() {
        return frameCounter.getAndIncrement();
    }

    public static int nextTextureId() {
        return textureCounter.getAndIncrement();
    }

    /**
     * Sets where nextId continues, e.g. 10 makes the next call return 10; the other counters are
     * unaffected.
     */
    public static void setIdCounter(int value) {
        idCounter.set(value);
    }
}
