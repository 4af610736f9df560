/*
 * Shows the in-room bar with the more button, visible only while the link is live. The inflated
 * icon's single-click handler forwards to the listener. The host sets that listener with
 * setActionListener and drops it with destroy(), and the activity passed at construction can be
 * swapped later with setActivity.
 */
package com.duowan.voice.room.exitminimize.view

import android.app.Activity
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.api.LinkStatus
import com.dorvarex.girgir.framework.widget.onSingleClick

class RoomExitMinimizeView @JvmOverloads constructor(
    activity: Activity,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(activity, attrs, defStyleAttr) {

    /**
     * Read on each click, so after destroy() or a null set, clicks do nothing.
     */
    private var listener: ExitMinimizeClickListener? = null

    private var activity = activity

    interface ExitMinimizeClickListener {
        fun onMoreClick()
    }

    fun updateLinkStatus(linkStatus: LinkStatus) {
        // Shown only while the link is LIVING. PRE, END and CANCEL hide it.
        when (linkStatus) {
            LinkStatus.LIVING -> {
                this@RoomExitMinimizeView.visibility = VISIBLE
            }
            LinkStatus.PRE -> {
                this@RoomExitMinimizeView.visibility = GONE
            }
            LinkStatus.END, LinkStatus.CANCEL -> {
                this@RoomExitMinimizeView.visibility = GONE

            }
        }
    }

    /**
     * Runs after the property initializers above, so listener and activity exist when initView
     * wires the click.
     */
    init {
        // The two-argument inflate attaches the layout to this view.
        LayoutInflater.from(context).inflate(R.layout.layout_room_exit_minimize, this)
        initView()
    }

    fun destroy() {
        listener = null
    }

    fun setActivity(activity: Activity) {
        this.activity = activity
    }

    fun getActivity() = activity

    fun initView() {
        findViewById<ImageView>(R.id.icon_more)?.also {
            it.onSingleClick {
                listener?.onMoreClick()
            }
        }
    }

    fun setActionListener(listener: ExitMinimizeClickListener?) {
        this.listener = listener
    }
}
