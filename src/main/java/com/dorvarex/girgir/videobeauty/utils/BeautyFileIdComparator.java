/*
 * Orders wrappers by ascending id; equal ids return 0, so stable sorts keep their input order.
 * Null wrappers throw.
 */
package com.dorvarex.girgir.videobeauty.utils;

import com.dorvarex.girgir.videobeauty.bean.BeautyFileWrapper;

import java.util.Comparator;

public class BeautyFileIdComparator implements Comparator<BeautyFileWrapper> {
    @Override
    public int compare(BeautyFileWrapper o1, BeautyFileWrapper o2) {
        if (o1.id < o2.id) {
            return -1;
        } else if (o1.id > o2.id) {
            return 1;
        }
        return 0;
    }
}
