package com.norvino.feedback

import android.content.Context

/**
 * Heap dumps after a Java crash: [init] takes the dump config and the page state (read when a dump
 * is taken), [startDump] dumps for a crash, [tryReport] uploads a dump that is waiting.
 */
interface IHprofDump {
    fun init(context: Context, config: () -> String?, pageState: () -> String)

    fun startDump(context: Context, crashInfo: String?)

    fun tryReport(context: Context)
}
