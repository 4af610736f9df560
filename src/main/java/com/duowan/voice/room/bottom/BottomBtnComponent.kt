/*
 * Fragment that shows the room's bottom button bar only while the link status is LIVING, and
 * drives its mic button. initView wires the mic click and two observers on ZeusRoom live data: one
 * shows or hides the whole root view, the other refreshes the mic button's visibility from the
 * mute state. A click checks the ban state through ZeusHelper and sets the icon from the current
 * seated state. It then asks RoomConsole to close the mic and reports the role switch.
 */
package com.duowan.voice.room.bottom

import android.view.View
import app.log.LogFacade
import auth.IdGenerator
import com.duowan.voice.room.LiveBaseFragment
import com.duowan.voice.room.RoomReporter
import com.duowan.voice.room.operate.RoomConsole
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.api.LinkStatus
import com.duowan.voice.zeus.ZeusHelper
import com.duowan.voice.zeus.ZeusRoom
import com.dorvarex.girgir.framework.kt.switchMap
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.widget.click
import kotlinx.android.synthetic.main.layout_room_bottom_view_container.*

class BottomBtnComponent : LiveBaseFragment() {

    private val logTag: String = "BottomBtnComponent"

    // Mutable and nullable; getLayoutResId returns whatever value is held when the base class asks
    // for it.
    var layoutId: Int? = R.layout.layout_room_bottom_view_container

    override fun getLayoutResId(): Int? = layoutId

    override fun initView() {
        tv_operate_mic.click {
            handleMicClick()
        }

        // Each change of the mute state switches the source to the link status live data, so the
        // observer below reruns with the current link value; only a value whose second element is
        // LIVING refreshes mic visibility.
        val intentLiveData = ZeusRoom.muteStateLiveData.switchMap { ZeusRoom.linkStatusLiveData }
        intentLiveData.observe(viewLifecycleOwner) { linkPair ->
            if (linkPair?.second == LinkStatus.LIVING) {
                updateMicIconVisibility()
            }
        }
        // Starts hidden; the observer below shows it only for LIVING and hides it for any other
        // value, including null.
        rootView?.visibility = View.GONE

        ZeusRoom.linkStatusLiveData.observe(viewLifecycleOwner) {
            if (it == LinkStatus.LIVING) {
                rootView?.visibility = View.VISIBLE
            } else {
                rootView?.visibility = View.GONE
            }
        }
    }

    // A null id returns the button container itself; any other id is looked up under the root, and
    // a null root gives null.
    fun findBtnView(viewId: Int?): View? {
        return if (viewId == null) {
            rootView?.findViewById(R.id.cl_bottom_btn_container)
        } else {
            rootView?.findViewById(viewId)
        }
    }


    fun updateMicIconVisibility() {
        LogFacade.i(logTag, "updateMicIconVisibility ${ZeusRoom.muteStateLiveData.value}. tv_operate_mic:$view")
        // Only an explicit true shows the button; false or a still-unset null hides it.
        tv_operate_mic?.visibility = if (ZeusRoom.muteStateLiveData.value == true) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    fun handleMicClick() {
        // When banned, a toast is the only effect: no icon update, no mic call, no report.
        val isBanned = ZeusHelper.isMicBanned()
        if (isBanned) {
            ToastUtils.showToastRes(R.string.room_user_ban_mic_by_anchor)
            return
        }

        val isMicOpen = ZeusHelper.isUidSeatedVideo(IdGenerator.currentUid())
        LogFacade.i(logTag, "handleMicClick isMicOpen $isMicOpen")
        // Being seated in video counts as the mic being open, and the icon is set for the opposite
        // state: seated true gives updateMicIcon(false), which shows icon_room_mic_open.
        updateMicIcon(!isMicOpen)
        RoomConsole.closeMic()
        RoomReporter.reportRoleSwitch()
    }

    fun updateMicIcon(open: Boolean) {
        LogFacade.i(logTag, "updateMicIcon:$open tv_operate_mic:$view")
        // While banned, the open drawable is shown whatever open says; otherwise true picks
        // icon_room_mic_close and false picks icon_room_mic_open.
        if(ZeusHelper.isMicBanned()) {
            tv_operate_mic.background = resources.getDrawable(R.drawable.icon_room_mic_open)
        } else {
            tv_operate_mic.background =
                if (open) resources.getDrawable(R.drawable.icon_room_mic_close) else resources.getDrawable(
                    R.drawable.icon_room_mic_open
                )
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
