/*
 * Writes the blind-date room's statistics calls to the log. Every report method forwards its
 * arguments, under its own event name, to one shared formatter. Nothing is sent anywhere else.
 */
package com.dorvarex.girgir.video

import tv.athena.klog.api.KLog

/** Statistics of the blind-date (video) room: each call is written to the log with its values. */
object VideoReporter {
    private const val TAG = "VideoReporter"

    /**
     * Joins the arguments with commas and writes nulls as "null", so reportClick(3, null, "seat")
     * logs "click 3,null,seat" under the VideoReporter tag.
     */
    private fun log(event: String, args: Array<out Any?>) = KLog.i(TAG, "$event ${args.joinToString(",")}")

    /**
     * A call with no arguments logs just the event name and a trailing space.
     */
    fun report(vararg args: Any?) = log("report", args)
    fun reportApply(vararg args: Any?) = log("apply", args)
    fun reportApplyCount(vararg args: Any?) = log("applyCount", args)
    fun reportApplyFrom(vararg args: Any?) = log("applyFrom", args)
    fun reportClick(vararg args: Any?) = log("click", args)
    fun reportCloseLinkDialogCancel(vararg args: Any?) = log("closeLinkDialogCancel", args)
    fun reportCloseLinkDialogShow(vararg args: Any?) = log("closeLinkDialogShow", args)
    fun reportEnterRoom(vararg args: Any?) = log("enterRoom", args)
    fun reportEntry(vararg args: Any?) = log("entry", args)
    fun reportEvent(vararg args: Any?) = log("event", args)
    fun reportExit(vararg args: Any?) = log("exit", args)
    fun reportFollow(vararg args: Any?) = log("follow", args)
    fun reportLeaveDialogCancel(vararg args: Any?) = log("leaveDialogCancel", args)
    fun reportLeaveDialogShow(vararg args: Any?) = log("leaveDialogShow", args)
    fun reportMicClick(vararg args: Any?) = log("micClick", args)
    fun reportSendGift(vararg args: Any?) = log("sendGift", args)
    fun reportSendGiftResult(vararg args: Any?) = log("sendGiftResult", args)
}
