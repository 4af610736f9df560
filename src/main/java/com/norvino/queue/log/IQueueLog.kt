package com.norvino.queue.log

/** The dialog queue's log; QueueManager.setLogger replaces the default (android.util.Log). */
interface IQueueLog {
    fun i(tag: String, msg: String)

    fun e(tag: String, msg: String, e: Throwable?)
}
