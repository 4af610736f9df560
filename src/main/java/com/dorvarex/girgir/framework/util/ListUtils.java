/*
 * Splits a list into consecutive chunks of size elements, the last one shorter: 7 elements with
 * size 3 give [0,3), [3,6), [6,7). Each chunk is a subList view backed by the input list, and an
 * empty list gives no chunks.
 */
package com.dorvarex.girgir.framework.util;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    public static <T> List<List<T>> partition(List<T> list, int size) {
        List<List<T>> returnList = new ArrayList<>();
        float total = list.size() * 1.0f;
        float part = total / (size * 1.0f);
        for (int i = 0; i < (total / (size * 1.0f)); i++) {
            List<T> subList = null;
            if (part >= 1) {
                subList = list.subList((i * size), (i + 1) * size);
                part--;
            } else {
                subList = list.subList((i * size), list.size());
            }
            returnList.add(subList);
        }
        return returnList;
    }
}
