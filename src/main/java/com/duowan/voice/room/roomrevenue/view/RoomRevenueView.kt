/*
 * Shows the room revenue layout and wires the bottom bar's gift button once the room goes live.
 * Construction inflates the layout and runs initView. initView observes ZeusRoom's link status
 * with the host activity as lifecycle owner and sets up the broadcast container. Gift button
 * clicks go to the listener given to setActionListener, and the caller drives visibility through
 * updateByLinkStatus.
 */
package com.duowan.voice.room.roomrevenue.view

import android.app.Activity
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import androidx.fragment.app.FragmentActivity
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.api.LinkStatus
import com.duowan.voice.zeus.ZeusRoom
import com.dorvarex.girgir.framework.util.SvgaUtil
import com.dorvarex.girgir.framework.widget.clickListener
import com.dorvarex.girgir.revenue.api.broadcast.BroadcastContainer
import com.opensource.svgaplayer.SVGAImageView

class RoomRevenueView @JvmOverloads constructor(
    var activity: Activity,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(activity, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "RoomRevenueView"
    }

    interface RevenueClickListener {
        fun onGiftIconClick()
    }

    private var mListener: RevenueClickListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_room_revenue, this)
        initView()
    }

    fun setActionListener(mListener: RevenueClickListener?) {
        this.mListener = mListener
    }

    /**
     * PRE and END hide the view and LIVING shows it; any other status leaves visibility unchanged.
     */
    fun updateByLinkStatus(linkStatus: LinkStatus) {
        when (linkStatus) {
            LinkStatus.PRE -> visibility = View.GONE
            LinkStatus.LIVING -> visibility = View.VISIBLE
            LinkStatus.END -> visibility = View.GONE
            else -> {
            }
        }
    }

    fun initView() {
        (activity as? FragmentActivity)?.apply {
            // Runs only when the activity is a FragmentActivity, and the observer stops with that
            // activity's lifecycle; each LIVING emission looks the button up again and rebinds it.
            ZeusRoom.linkStatusLiveData.observe(
                this
            ) { linkStatus ->
                // Once live, bind the gift button in the bottom bar
                if (linkStatus == LinkStatus.LIVING) {
                    // Null if the bottom bar component or the button is missing, or if the view is
                    // not an SVGAImageView; in that case nothing is bound.
                    val btn = ZeusRoom.findBottomBtnComponent()?.findBtnView(R.id.rpv_gift) as? SVGAImageView
                    btn?.let { ProfileBtn ->
                        ProfileBtn.clickListener {
                            mListener?.onGiftIconClick()
                        }
                        loadGiftIcon(btn)
                    }
                }
            }
        }
        val be = findViewById<View>(R.id.framework_id_broadcast_container) as? BroadcastContainer
        be?.apply {
            be.setScene("livingRoom")
            be.setType(1)
        }
    }

    /**
     * Stops any running animation and clears the callback before starting the remote gift SVGA, so
     * a repeated call restarts playback from a stopped state.
     */
    fun loadGiftIcon(icon: SVGAImageView) {
        if (icon.isAnimating) {
            icon.stopAnimation(true)
        }
        icon.callback = null
        icon.visibility = View.VISIBLE
        icon.loops = 0
        SvgaUtil.playSvgaFromRemote(icon, "room_gift_icon.svga")
    }

    fun destroy() {

    }

}
