package com.dorvarex.girgir.revenue.svgagift

import com.dorvarex.girgir.revenue.api.gift.SVGAType
import com.dorvarex.girgir.revenue.svgagift.bean.SVGABean
import java.util.LinkedList

/**
 * The queue of gift/VIP/guard animations of one screen: the views register a callback for their
 * kind; a bean is handed to its kind's view when no gift plays (setIdle) and no VIP entrance plays
 * (SVGAVipView sets setQueuePaused false while one plays and true once it has ended), one at a
 * time, in the order they came.
 */
class SVGAManager {

    interface Callback {
        fun onDestroy()
        fun getDataType(): SVGAType
        fun onPopQueue(bean: SVGABean)
    }

    private val callbacks = ArrayList<Callback>()
    private val queue = LinkedList<SVGABean>()
    private var idle = true
    private var vipEnded = true

    fun registerCallback(callback: Callback) {
        callbacks.add(callback)
    }

    fun setIdle(idle: Boolean) {
        this.idle = idle
    }

    fun setQueuePaused(vipEnded: Boolean) {
        this.vipEnded = vipEnded
    }

    /** Queues a bean and plays it at once when nothing plays. */
    fun enqueue(bean: SVGABean) {
        queue.add(bean)
        if (idle && vipEnded) popQueue()
    }

    /** Hands the next bean that a registered view plays to that view; beans no view plays are dropped. */
    fun popQueue() {
        while (queue.isNotEmpty()) {
            val bean = queue.poll() ?: return
            val callback = callbacks.firstOrNull { it.getDataType() == bean.type } ?: continue
            callback.onPopQueue(bean)
            return
        }
    }

    fun destroy() {
        queue.clear()
        callbacks.forEach { it.onDestroy() }
        callbacks.clear()
    }
}
