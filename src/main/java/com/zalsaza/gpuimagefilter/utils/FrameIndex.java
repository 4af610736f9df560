/*
 * Finds the frame nearest a timestamp in a TimedFrame list that must be sorted by ascending
 * timestamp, accepting a match within 40 units either way.
 */
package com.zalsaza.gpuimagefilter.utils;

import java.util.List;

public class FrameIndex {
    public List<TimedFrame> frames = null;

    // Binary search for the first frame at or after the timestamp, then accept it or the one before if within 40.
    public SearchResult locate(long timestamp) {
        SearchResult result = new SearchResult();
        int i = 0;
        int i2 = this.frames.size();
        while (i < i2) {
            int mid = (i + i2) / 2;
            if (timestamp <= this.frames.get(mid).timestamp) {
                i2 = mid;
            } else {
                i = mid + 1;
            }
        }
        result.index = i;
        // Example with timestamps 0, 33 and 66: a query of 50 lands on index 2 (66), which is 16
        // away, so it is found. A query of 120 lands on index 3, equal to size; 66 is then 54
        // away, so found stays false. On an empty list index is 0 and found false.
        if (result.index < this.frames.size() && Math.abs(this.frames.get(result.index).timestamp - timestamp) < 40) {
            result.found = true;
        } else if (result.index > 0 && Math.abs(this.frames.get(result.index - 1).timestamp - timestamp) < 40) {
            result.found = true;
            result.index--;
        }
        return result;
    }

    /**
     * On a miss, index holds the insertion point rather than -1.
     */
    public static class SearchResult {
        public boolean found = false;
        public int index = -1;
    }
}
