/*
 * Locates the entry nearest a timestamp in a list of timed frame buffers, within a tolerance the
 * caller gives. The list must be sorted by ascending timestamp.
 */
package com.zalsaza.gpuimagefilter.utils;

import java.util.List;

public class TimestampIndex {

    public static class TimedFrame {
        public long timestamp;
        public byte data[];
        public int length;
        public int width;
        public int height;
        
    }
    
    public static class SearchResult {
        public boolean found = false;
        public int index = -1;
    }

    public List<TimedFrame> entries;
  
    public SearchResult findNearest(long timestamp, int tolerated)
    {
        SearchResult result = new SearchResult();
        int l = 0, r = entries.size();
        // Upper-bound search: l ends at the first entry strictly after timestamp, so an exact
        // match sits at l - 1.
        while (l < r) {
            int m = (l + r) / 2;
            if (timestamp < entries.get(m).timestamp) {
                r = m;
            }
            else {
                l = m + 1;
            }
        }

        result.index = l;
        long dr = Long.MAX_VALUE;
        long dl = Integer.MAX_VALUE;

        if (result.index < entries.size()) {
            dr = Math.abs(entries.get(result.index).timestamp - timestamp);
        }
        if (result.index > 0) {
            dl = Math.abs(entries.get(result.index - 1).timestamp - timestamp);
        }

        // The tolerance is exclusive, and a tie goes to the later entry. With entries 0, 40, 80,
        // timestamp 50 and tolerance 20, dr is 30 and dl is 10, so index 1 is returned. On a miss,
        // index stays the insertion point.
        if (Math.min(dl, dr) < tolerated) {
            result.found = true;
            if (dl < dr) {
                result.index--;
            }
        }
        return result;
    }

  
    
}
