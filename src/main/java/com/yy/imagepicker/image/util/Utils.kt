package com.yy.imagepicker.image.util

import com.yy.imagepicker.image.bean.ImageItem

object Utils {
    /** Drops later items with the same path, keeping the order. */
    @JvmStatic
    fun removeDuplicate(list: ArrayList<ImageItem>?) {
        if (list == null) return
        val seen = HashSet<String?>()
        val it = list.iterator()
        while (it.hasNext()) {
            if (!seen.add(it.next().path)) it.remove()
        }
    }
}
