/*
 * Adds video to a seat: the video container is shown, and the avatar covers it until the seated
 * user's video is open and its first frame has rendered. A follow button appears for a seated user
 * whom the viewer does not follow. updateData changes the follow LiveData observation only when
 * the seat's uid changes, so repeated refreshes for the same user keep a single observer.
 * followObserver, the click listener and showVideoOrAvatar all read the current userInfo held by
 * the base class.
 */
package com.dorvarex.girgir.video.living.seat

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.dorvarex.girgir.framework.widget.AvatarView
import com.dorvarex.girgir.profile.api.IFollowService
import com.girgir.proto.nano.GirgirUser
import com.jxinsurance.tcqianshou.R
import tv.athena.auth.api.AuthManager
import tv.athena.core.axis.Axis

/**
 * A seat with video: the seat user's video goes in videoLayout, over which the avatar shows until
 * the first frame; a follow button shows for another user whom the viewer does not follow.
 */
class VideoSeatView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : SeatView(context, attrs) {

    private val followButton: TextView = findViewById(R.id.tv_seat_follow)
    private var videoOpen = false

    private val followObserver = Observer<Boolean> { followed ->
        val uid = userInfo?.uid ?: 0L
        // The button shows only if three things hold: the follow state is not true (false and null
        // both count as not followed), someone is seated (uid 0 means nobody) and that user is not
        // the viewer. For example, followed=null, uid 5 and own uid 7 give VISIBLE.
        followButton.visibility = if (followed != true && uid != 0L && uid != AuthManager.getUid()) View.VISIBLE else View.GONE
    }

    init {
        // The video container is visible from the start; showVideoOrAvatar decides whether the
        // avatar covers it.
        findViewById<View>(R.id.fl_seat_video).visibility = View.VISIBLE
        followButton.setOnClickListener {
            userInfo?.let { Axis.getService(IFollowService::class.java)?.followUser(it.uid, context, null) }
        }
    }

    val videoLayout: FrameLayout?
        get() = findViewById(R.id.fl_seat_video)

    override fun updateData(userInfo: GirgirUser.UserInfo?, lifecycleOwner: LifecycleOwner?, hatGamePlaying: Boolean?) {
        val before = this.userInfo?.uid
        super.updateData(userInfo, lifecycleOwner, hatGamePlaying)
        val now = this.userInfo?.uid
        // The same uid (null to null included) keeps the current observer. Otherwise the old
        // observer is removed and the button stays hidden until the new user's follow state
        // arrives.
        if (before == now) return
        before?.let { removeFollowObserve(it) }
        followButton.visibility = View.GONE
        if (now != null && lifecycleOwner != null) {
            Axis.getService(IFollowService::class.java)?.getFollowLiveData(now)?.observe(lifecycleOwner, followObserver)
        }
    }

    /** Stops following uid's follow state (the user left the seat). */
    fun removeFollowObserve(uid: Long) {
        Axis.getService(IFollowService::class.java)?.getFollowLiveData(uid)?.removeObserver(followObserver)
        if (uid == userInfo?.uid) followButton.visibility = View.GONE
    }

    override fun updateSeatStatus(videoOpen: Boolean, audioOpen: Boolean, audioControlStatus: Int) {
        super.updateSeatStatus(videoOpen, audioOpen, audioControlStatus)
        this.videoOpen = videoOpen
        showVideoOrAvatar()
    }

    override fun updateFirstFrameRenderCallbacked(isCallback: Boolean) {
        super.updateFirstFrameRenderCallbacked(isCallback)
        showVideoOrAvatar()
    }

    private fun showVideoOrAvatar() {
        // All three must hold: someone is seated, video is open and the first frame has rendered.
        // An empty seat hides the avatar as well.
        val showVideo = userInfo != null && videoOpen && isFirstFrameRenderCallbacked
        findViewById<AvatarView>(R.id.av_seat_avatar).visibility = if (userInfo != null && !showVideo) View.VISIBLE else View.GONE
    }
}
