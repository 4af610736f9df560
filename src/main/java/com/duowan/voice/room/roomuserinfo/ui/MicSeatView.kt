/*
 * Shows the room's user avatars and popularity text. It hides or shows itself based on the link
 * status, the room's business type and the ROOM_USERS_VISIBLE config flag. Callers push state in
 * through updateSeatType, updateByLinkStatus, updateChannelUsersData and updatePopularity, and
 * taps go back out through the MicSeatViewListener given to setListener. businessType is shared
 * state that the later updates read, so updateSeatType has to run first; until it does, the type
 * stays LIVE_ROOM_5. Each attach hides the view again until one of these update calls shows it.
 */
package com.duowan.voice.room.roomuserinfo.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import log.LogUtil
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.videochat.api.LinkStatus
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2

class MicSeatView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Nullable, so taps that happen before setListener are silently dropped.
     */
    private var listener: MicSeatViewListener? = null
    /**
     * Only updateSeatType changes this; updateByLinkStatus and updateChannelUsersData read it to
     * decide visibility.
     */
    private var businessType: BusinessType = BusinessType.LIVE_ROOM_5
    var TAG = "MicSeatView"

    init {
        // Inflating with this as the root puts the layout's children inside this FrameLayout, so
        // the findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.layout_room_mic_seat, this)
    }

    fun initView() {
        // Starts hidden; only updateByLinkStatus, updateChannelUsersData or updateSeatType can
        // make it visible again.
        visibility = GONE

        val micSeat = findViewById<AuditoriumView>(R.id.mic_seat)
        // Only the tapped user's uid is passed on to the listener.
        micSeat.onClickAvatarListener = (object : AuditoriumView.OnClickAvatarListener {
            override fun clickAvatar(userInfo: GirgirUser.UserInfo) {
                listener?.let {
                    it.onUserClick(userInfo.uid)
                }
            }
        })
        // Tapping the container and tapping the KTV count block both lead to the same
        // showMoreUserDialog call.
        findViewById<ConstraintLayout>(R.id.mic_seat_container).setOnClickListener {
            listener?.run {
                showMoreUserDialog()
            }
        }
        // The safe call skips this wiring when fl_ktv_num is not in the inflated layout.
        findViewById<FrameLayout>(R.id.fl_ktv_num)?.let {
            it.setOnClickListener {
                listener?.run {
                    showMoreUserDialog()
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs on every attach, so the click handlers are replaced and the view is hidden again
        // each time it is reattached.
        initView()
    }

    /**
     * With isKtv true and the flag off, the count block is shown and the container hidden; when
     * isKtv is false, the count block is hidden and the container shown whatever the flag says.
     */
    fun switchVisibility(isKtv:Boolean) {
        LogUtil.info(TAG, "switchVisibility isKtv:$isKtv")
        findViewById<FrameLayout>(R.id.fl_ktv_num)?.visibility = if (isKtv) VISIBLE else GONE
        findViewById<ConstraintLayout>(R.id.mic_seat_container)?.visibility = if (isKtv && !AppConfigV2.getBoolean(AppConfigKey.ROOM_USERS_VISIBLE)) GONE else VISIBLE
    }

    /**
     * PRE and END hide the view; LIVING shows it when the flag is on or the stored type is KTV;
     * any other status leaves visibility as it is.
     */
    fun updateByLinkStatus(linkStatus: LinkStatus) {
        when (linkStatus) {
            LinkStatus.PRE -> visibility = GONE
            LinkStatus.LIVING -> {
                visibility = if (AppConfigV2.getBoolean(AppConfigKey.ROOM_USERS_VISIBLE) || businessType.isKtvRoom()) VISIBLE else GONE
            }
            LinkStatus.END -> visibility = GONE
            else -> {}
        }
    }

    fun updateChannelUsersData(userInfoList: List<GirgirUser.UserInfo>) {
        LogUtil.info(TAG, "updateChannelUsersData size:" + userInfoList.size)

        val isKtv = businessType.isKtvRoom()

        // The AuditoriumView gets a separate list, not the caller's.
        val userList = mutableListOf<GirgirUser.UserInfo>()
        for (userInfo in userInfoList) {
            userList.add(userInfo)
        }

        visibility = if (!AppConfigV2.getBoolean(AppConfigKey.ROOM_USERS_VISIBLE) && !isKtv) GONE else VISIBLE

        // In KTV rooms the view is still made visible, but the avatar row is not refreshed.
        if (!isKtv) {
            findViewById<AuditoriumView>(R.id.mic_seat)?.updateData(userList)
        }
    }

    fun updatePopularity(content:String) {
        LogUtil.info(TAG, "updatePopularity content" + content)
        // Both labels get the same text, so whichever one switchVisibility leaves showing is
        // current.
        findViewById<TextView>(R.id.tv_popularity)?.text = content
        findViewById<TextView>(R.id.tv_ktv_popularity)?.text = content
    }

    fun updateSeatType (seatType: BusinessType) {
        businessType = seatType
        val isKtv = businessType.isKtvRoom()

        // The outer view's visibility is set first; switchVisibility then picks which inner block
        // shows.
        visibility = if (!AppConfigV2.getBoolean(AppConfigKey.ROOM_USERS_VISIBLE) &&  !isKtv) GONE else VISIBLE

        switchVisibility(isKtv)
    }

    fun setListener(listener: MicSeatViewListener?) {
        this.listener = listener
    }

    interface MicSeatViewListener {
        fun onUserClick(uid:Long)
        fun showMoreUserDialog()
    }
}
