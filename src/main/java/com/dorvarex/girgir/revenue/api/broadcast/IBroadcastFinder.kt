package com.dorvarex.girgir.revenue.api.broadcast

import android.view.ViewGroup

/**
 * A screen's own container for global gift banners: which banner types it shows (filter) and
 * where they go (container).
 */
interface IBroadcastFinder {

    fun filter(): Filter?

    fun container(): ViewGroup?

    /** The banner types a container shows. */
    interface Filter {
        fun type(): List<Int>
    }
}
