/*
 * Inflates a share icon into this RelativeLayout, passes taps on it to one registered
 * ShareClickListener, and shows or hides the whole view according to the link status given to
 * updateLinkStatus. The listener is read at click time, so it can be set or cleared after
 * construction.
 */
package com.duowan.voice.room.share.view

import android.app.Activity
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.duowan.voice.videochat.link.LinkStatus
import com.dorvarex.girgir.framework.widget.bindClick
import com.jxinsurance.tcqianshou.R

class RoomShareView @JvmOverloads constructor(
    var activity: Activity,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0) : RelativeLayout(activity,attrs,defStyleAttr) {

    companion object {
        private const val TAG = "RoomShareView"
    }

    interface ShareClickListener {
        fun onShareClick()
    }

    private var listener : ShareClickListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.room_share_view, this)
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.icon_share)?.bindClick {
            listener?.onShareClick()
        }
    }

    /**
     * LIVING shows the view and END or PRE hide it; any other status leaves the visibility as it
     * was.
     */
    fun updateLinkStatus(linkStatus: LinkStatus) {
        when(linkStatus) {
            LinkStatus.LIVING -> {
                visibility = View.VISIBLE
            }
            LinkStatus.END, LinkStatus.PRE-> {
                visibility = View.GONE
            }
            else -> {
            }
        }
    }

    fun setActionListener(listener: ShareClickListener?) {
        this.listener = listener
    }

    /**
     * Clears the listener so a tap after this call does nothing.
     */
    fun destroy() {
        listener = null
    }
}
