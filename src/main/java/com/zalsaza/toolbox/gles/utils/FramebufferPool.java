/*
 * Caches FramebufferHolder instances by exact width and height and hands them out with a use
 * count. obtain returns the first pooled entry of matching size whose count is 0, or creates and
 * enqueues a new one, and then increments its count. recycle decrements the count, and an entry
 * becomes reusable once it is back at 0. destroy releases every holder, so it needs the GL context
 * that created them.
 */
package com.zalsaza.toolbox.gles.utils;

import com.zalsaza.toolbox.log.Logger;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class FramebufferPool {

    public ConcurrentLinkedQueue<PooledFramebuffer> pool = new ConcurrentLinkedQueue<PooledFramebuffer>();

    public class PooledFramebuffer {
        public FramebufferHolder framebuffer = null;
        /**
         * Counts obtain calls not yet matched by recycle. Only an entry at 0 is handed out again.
         */
        public AtomicInteger useCount = new AtomicInteger(0);
    }

    public PooledFramebuffer obtain(int width, int height) {
        PooledFramebuffer freeFramebuffer = null;
        try {
           for (PooledFramebuffer pooledFramebuffer : pool) {
               if(pooledFramebuffer.framebuffer.getWidth() == width && pooledFramebuffer.framebuffer.getHeight() == height) {
                   if(pooledFramebuffer.useCount.get() == 0) {
                       freeFramebuffer = pooledFramebuffer;
                       break;
                   }
               }
           }
        } catch (NoSuchElementException e) {
            Logger.info(this, "fail allocate a sample buffer, no buffer in pool, e=" + e.toString());
        }
        // If every same-size entry is busy, a new one is added. For example, with one 640×480 in
        // use, obtain(640,480) creates a second. Entries are removed only by destroy.
        if(freeFramebuffer == null) {
            freeFramebuffer = new PooledFramebuffer();
            freeFramebuffer.framebuffer =  new FramebufferHolder(width, height);
            pool.add(freeFramebuffer);
            Logger.info(this, "add more framebuffer");
        }
        freeFramebuffer.useCount.incrementAndGet();
        return freeFramebuffer;
    }

    /**
     * Each obtain must be matched by exactly one recycle. There is no lower bound, so a count
     * below 0 never matches the == 0 test again.
     */
    public void recycle(PooledFramebuffer framebuffer) {
        if(framebuffer != null) {
            framebuffer.useCount.decrementAndGet();
        }
    }

    public void destroy() {
        for (PooledFramebuffer pooledFramebuffer : pool) {
            pooledFramebuffer.framebuffer.release();
        }
        pool.clear();
    }
}
