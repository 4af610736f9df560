/*
 * Builds a bottom sheet whose rows depend on the state setData stored before the view is built.
 * Manager rows appear only with hasMangerAuthority; beauty and camera rows appear only when
 * isOnBySdk is set and selfMediaType is 2; the sound and mic rows always appear. Rows only report
 * clicks. The host then acts and calls setCameraOn or setSoundOn, which relabel the row kept in
 * cameraRow or soundRow.
 */
package com.duowan.voice.room.more.view

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.api.BusinessType
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog

/**
 * The room's "more" sheet: the owner's and admins' room settings, and each user's own camera, sound
 * and mic switches. Each row reports its click to the listener.
 */
class MoreOptionSettingDialog : BaseDialog() {

    interface MoreOptionClickListener {
        fun showManagersDialog()
        fun onBannedListClick()
        fun onBeautyClick()
        fun onCameraClick()
        fun onSoundClick()
        fun onRoomSettingClick()
        fun onModeChangeClick()
        fun onRoomLockToggleClick()
        fun oprUserMic(targetLinkStatus: Boolean)
    }

    private var listener: MoreOptionClickListener? = null
    private var isLocked = false
    private var hasMangerAuthority = false
    private var businessType: BusinessType = BusinessType.LIVE_ROOM_5
    private var isOnMic = false
    private var isOnBroadcast = false
    private var isSoundOn = true
    private var isOnBySdk = false
    /**
     * Starts from isOnBroadcast in setData and then follows setCameraOn.
     */
    private var isCameraOn = false
    private var selfMediaType = 1
    /**
     * Kept so the setters can relabel without rebuilding; they stay null before onCreateView, and
     * cameraRow also stays null when the camera row is not shown, so the setters then only store
     * the flag.
     */
    private var soundRow: TextView? = null
    private var cameraRow: TextView? = null

    /**
     * Must run before the view is built; later calls change the fields but not the rows already on
     * screen.
     */
    fun setData(
        isLocked: Boolean,
        isFreeRoom: Boolean,
        isRoomOn: Boolean,
        hasMangerAuthority: Boolean,
        businessType: BusinessType,
        isOnMic: Boolean,
        isOnBroadcast: Boolean,
        isSoundOn: Boolean,
        isOnBySdk: Boolean,
        selfMediaType: Int
    ) {
        this.isLocked = isLocked
        this.hasMangerAuthority = hasMangerAuthority
        this.businessType = businessType
        this.isOnMic = isOnMic
        this.isOnBroadcast = isOnBroadcast
        this.isSoundOn = isSoundOn
        this.isOnBySdk = isOnBySdk
        this.isCameraOn = isOnBroadcast
        this.selfMediaType = selfMediaType
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    fun setListener(listener: MoreOptionClickListener?): MoreOptionSettingDialog {
        this.listener = listener
        return this
    }

    fun setCameraOn(isOn: Boolean) {
        isCameraOn = isOn
        // The label names the action: with the camera on, it offers to turn it off.
        cameraRow?.setText(if (isOn) R.string.room_more_camera_off else R.string.room_more_camera_on)
    }

    fun setSoundOn(isOn: Boolean) {
        isSoundOn = isOn
        soundRow?.setText(if (isOn) R.string.room_more_sound_off else R.string.room_more_sound_on)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setStyle(STYLE_NO_TITLE, R.style.UserCardBottomDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        val context = requireContext()
        val list = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ContextCompat.getColor(context, R.color.room_sheet_bg))
        }
        // Adds each row to the list as it is made and returns it, so callers can keep the view;
        // rows appear in call order.
        fun row(textRes: Int, onClick: () -> Unit): TextView = TextView(context).apply {
            setText(textRes)
            setTextColor(ContextCompat.getColor(context, R.color.room_info_text))
            setPadding(40, 30, 40, 30)
            setOnClickListener { onClick() }
            list.addView(this)
        }
        if (hasMangerAuthority) {
            row(R.string.room_more_managers) { listener?.showManagersDialog() }
            row(R.string.room_more_banned_list) { listener?.onBannedListClick() }
            row(R.string.room_more_setting) { listener?.onRoomSettingClick() }
            row(R.string.room_more_mode) { listener?.onModeChangeClick() }
            row(if (isLocked) R.string.room_more_unlock else R.string.room_more_lock) { listener?.onRoomLockToggleClick() }
        }
        if (isOnBySdk && selfMediaType == 2) {
            row(R.string.beauty_setting) { listener?.onBeautyClick() }
            cameraRow = row(if (isCameraOn) R.string.room_more_camera_off else R.string.room_more_camera_on) {
                listener?.onCameraClick()
            }
        }
        soundRow = row(if (isSoundOn) R.string.room_more_sound_off else R.string.room_more_sound_on) { listener?.onSoundClick() }
        row(if (isOnMic) R.string.room_more_mic_down else R.string.room_more_mic_up) {
            // The sheet closes before the listener runs, and the listener gets the opposite of
            // isOnMic from setData: a user on mic asks to go down with false.
            dismissAllowingStateLoss()
            listener?.oprUserMic(!isOnMic)
        }
        return list
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart, when the window exists, so the sheet spans the full width at the bottom.
        dialog?.window?.run {
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM)
        }
    }
}
