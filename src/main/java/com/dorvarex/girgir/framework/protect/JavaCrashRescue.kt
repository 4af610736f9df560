package com.dorvarex.girgir.framework.protect

/**
 * Holds the callbacks that a rescued Java crash is reported through: [onRescue] to the stats
 * event, [onFeedback] to the feedback upload. [rescued] hands a rescue record to both.
 */
object JavaCrashRescue {

    private var onRescue: ((String) -> Unit)? = null
    private var onFeedback: ((String) -> Unit)? = null

    @JvmStatic
    fun setRescueCallbacks(onRescue: (String) -> Unit, onFeedback: (String) -> Unit) {
        this.onRescue = onRescue
        this.onFeedback = onFeedback
    }

    @JvmStatic
    fun rescued(record: String) {
        onRescue?.invoke(record)
        onFeedback?.invoke(record)
    }
}
