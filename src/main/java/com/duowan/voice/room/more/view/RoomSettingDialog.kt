/*
 * Builds an edit form in code from the values setData stored, so setData must run before the view
 * is built. Confirm reads the current text and check states from the views and passes them to the
 * listener with roomTypeSelected unchanged. The dialog does not dismiss itself on confirm, and
 * without a listener, confirm does nothing.
 */
package com.duowan.voice.room.more.view

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.api.BusinessType
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog

/**
 * The owner's room settings: title, notice, whether taking a seat is paid, free seats and auto
 * up-mic. Confirm hands all of them to the listener.
 */
class RoomSettingDialog : BaseDialog() {

    interface RoomSettingClickListener {
        fun onConfirmClick(
            roomTitle: String,
            roomNotice: String,
            isUpFree: Boolean,
            autoUpMic: Boolean,
            isUpFreeSeat: Boolean,
            targetLiveBzType: Int
        )
    }

    private var clickListener: RoomSettingClickListener? = null
    private var roomTitle = ""
    private var notice = ""
    private var isUpFree = false
    /**
     * Seeds the auto up-mic check box.
     */
    private var isQuickJoinMic = false
    /**
     * Decides only whether the auto up-mic box is shown, not its value.
     */
    private var showFreeAutoUpMicSetting = false
    /**
     * Checks the free seat box when it is 2, and goes back unchanged as targetLiveBzType whatever
     * the box shows.
     */
    private var roomTypeSelected = 1

    fun setClickListener(listener: RoomSettingClickListener?) {
        clickListener = listener
    }

    fun setData(
        roomTitle: String,
        notice: String,
        isUpFree: Boolean,
        isQuickJoinMic: Boolean,
        showFreeAutoUpMicSetting: Boolean,
        businessType: BusinessType,
        roomTypeSelected: Int,
        managerMicIds: IntArray?
    ) {
        this.roomTitle = roomTitle
        this.notice = notice
        this.isUpFree = isUpFree
        this.isQuickJoinMic = isQuickJoinMic
        this.showFreeAutoUpMicSetting = showFreeAutoUpMicSetting
        this.roomTypeSelected = roomTypeSelected
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setStyle(STYLE_NO_TITLE, R.style.UserCardBottomDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        val context = requireContext()
        val textColor = ContextCompat.getColor(context, R.color.room_info_text)
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setBackgroundColor(ContextCompat.getColor(context, R.color.room_sheet_bg))
        }
        val titleEdit = EditText(context).apply {
            setText(roomTitle)
            setHint(R.string.room_setting_title_hint)
            setTextColor(textColor)
        }
        val noticeEdit = EditText(context).apply {
            setText(notice)
            setHint(R.string.room_setting_notice_hint)
            setTextColor(textColor)
        }
        fun check(textRes: Int, checked: Boolean) = CheckBox(context).apply {
            setText(textRes)
            setTextColor(textColor)
            isChecked = checked
        }
        val upFree = check(R.string.room_setting_up_free, isUpFree)
        val freeSeat = check(R.string.room_setting_free_seat, roomTypeSelected == 2)
        val autoUpMic = check(R.string.room_setting_auto_up_mic, isQuickJoinMic)
        root.addView(titleEdit)
        root.addView(noticeEdit)
        root.addView(upFree)
        root.addView(freeSeat)
        // The auto up-mic box is built even when hidden, so confirm still reports its starting
        // value, isQuickJoinMic.
        if (showFreeAutoUpMicSetting) root.addView(autoUpMic)
        root.addView(Button(context).apply {
            setText(R.string.confirm)
            setOnClickListener {
                // The arguments follow the interface order, with autoUpMic before freeSeat, unlike
                // the order on screen; the texts are passed untrimmed and may be empty.
                clickListener?.onConfirmClick(
                    titleEdit.text.toString(),
                    noticeEdit.text.toString(),
                    upFree.isChecked,
                    autoUpMic.isChecked,
                    freeSeat.isChecked,
                    roomTypeSelected
                )
            }
        })
        return root
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            setGravity(Gravity.BOTTOM)
        }
    }
}
