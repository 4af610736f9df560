/*
 * A dialog whose entire content is one padded TextView holding the civilization reminder. Tapping
 * that text dismisses the dialog.
 */
package com.duowan.voice.videochat.link.civilization

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.duowan.voice.videochat.R
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog

/**
 * The reminder to keep a video call civil.
 */
class CivilizationReminderDialog : BaseDialog() {

    override fun getLogTag(): String = TAG

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            setText(R.string.video_chat_civilization_reminder)
            setPadding(48, 48, 48, 48)
            // Only the text view has the click listener, so the tap has to land on the reminder
            // itself.
            setOnClickListener { dismissAllowingStateLoss() }
        }

    companion object {
        const val TAG = "CivilizationReminderDialog"
    }
}
