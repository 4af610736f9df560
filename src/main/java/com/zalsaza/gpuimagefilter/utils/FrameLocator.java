/*
 * Finds the frame at or near a timestamp with a lower-bound binary search. The frame list must be
 * sorted by ascending timestamp.
 */
package com.zalsaza.gpuimagefilter.utils;

import java.util.List;

public class FrameLocator {

    public static class LocateResult {
        public boolean found = false;
        public int index = -1;
    }

    public List<FrameSet> frames;
    
    // matches within a tolerance of 40 (about one frame)
    public LocateResult locate(long timestamp) {
        LocateResult result = new LocateResult();
        int l = 0, r = frames.size();
        // Lower-bound search: l ends at the first frame at or after timestamp.
        while (l < r) {
            int m = (l + r) / 2;
            if (timestamp <= frames.get(m).timestamp) {
                r = m;
            }
            else {
                l = m + 1;
            }
        }
        
        // The candidate at l is tried before the one just before it, so with frames 0 and 30 and
        // timestamp 14 it returns index 1 even though frame 0 is nearer. When nothing matches,
        // index is the insertion point.
        result.index = l;
        if (l < frames.size() && Math.abs(frames.get(result.index).timestamp - timestamp) < 40L) {
            result.found = true;
        }
        else if (l > 0 && Math.abs(frames.get(result.index - 1).timestamp - timestamp) < 40L) {
            result.found = true;
            result.index--;
        }
        return result;
    }

}
