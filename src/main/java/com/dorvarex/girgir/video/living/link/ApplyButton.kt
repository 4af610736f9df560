/*
 * A text-view button for the link-up action in a live room, whose label, background and click
 * behavior are all reset by each updateApplyData call. mCurSeatType keeps the last seat type
 * passed in, and setVisibility reads it to refuse VISIBLE while that type equals
 * SeatListView.hiddenApplySeatType(). A click branches first on channel role, then on isLinking
 * and isApplying: it opens the apply dialog, asks to leave, applies, or shows the apply list. No
 * click listener is set until updateApplyData runs.
 */
package com.dorvarex.girgir.video.living.link

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.video.R
import com.dorvarex.girgir.video.report.VideoReporter
import com.dorvarex.girgir.video.living.contracts.ILivingRoomMainView
import com.dorvarex.girgir.video.living.seat.SeatListView
import tv.athena.klog.api.Logger

class ApplyButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Last seat type passed to updateApplyData, and the only state setVisibility consults.
     */
    private var mCurSeatType = SeatListView.defaultSeatType()

    override fun setVisibility(visibility: Int) {
        // Only VISIBLE is blocked, so GONE and INVISIBLE still apply and the button can be hidden
        // but not shown in this seat type.
        if ( mCurSeatType == SeatListView.hiddenApplySeatType() && visibility == View.VISIBLE) {
            return
        }
        super.setVisibility(visibility)
    }

    fun updateApplyData(
        seatType:Int,
        channelType: Int?,
        channelRole: Int?,
        isLinking: Boolean,
        isApplying:Boolean,
        allApplyCount: Int?,
        livingMainView: ILivingRoomMainView,
        onApplyClickListner: OnApplyClickListner
    ) {
        Logger.info("ApplyButton", "updateApplyData seatType" + seatType + " channelType" + channelType + " channelRole" + channelRole + " isLinking" + isLinking + " isApplying" + isApplying)
        // Stored before anything else so that later setVisibility calls see the new type; the
        // current visibility is not changed here.
        mCurSeatType = seatType
        // Any seat type other than the default gets the horizontal background.
        setBackgroundResource(if (seatType == SeatListView.defaultSeatType()) R.drawable.living_bg_index_link_vertical else R.drawable.living_bg_index_link_horizontal)
        // Channel roles 1, 3 and 2 manage the apply list instead of linking themselves
        text = if (channelRole == 1
            || channelRole == 3 ||
            channelRole == 2
        ) {
            // A null count is treated as 0, so a null or zero count shows the plain label; a count
            // of 5 shows living_Apply_count filled with "5".
            if ((allApplyCount ?: 0) > 0) context.getString(R.string.living_Apply_count,allApplyCount.toString())
            else context.getString(R.string.living_Apply_linkees)
        } else {
            // isLinking is checked before isApplying, so a user who is both linking and applying
            // sees the leave label.
            if (isLinking) context.getString(R.string.room_chat_leave)
            else if (isApplying) context.getString(R.string.str_cancel_apply_for_connect, allApplyCount.toString())
            else context.getString(R.string.str_attaintion_fans_open_loudspeaker_apply_link)
        }
        // The lambda captures this call's arguments and is replaced on the next call, so a click
        // acts on the state last passed in, not on live data.
        setOnClickListener {
            when (channelRole) {
                1,
                3,
                2 -> {
                    onApplyClickListner.showApplyDialogClick()
                }
                else -> {
                    if (isLinking) {
                        // A null game manager or a false result counts as not playing, so the
                        // normal leave dialog is shown.
                        if ( livingMainView.getMicSeatGameManager()?.isGamePlaying() == true) {
                            showGamingOffSeatDialog(onApplyClickListner)
                            return@setOnClickListener
                        }
                        VideoReporter.reportCloseLinkDialogShow()
                        CommonDialog.Builder()
                            .content(context.getString(R.string.room_chat_leave_tips))
                            .confirmText(context.getString(R.string.room_chat_leave))
                            .cancelText(context.getString(R.string.room_chat_leave_continue))
                            .onConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                                override fun onConfirm() {
                                    // Leaving happens only on confirm; cancel never calls
                                    // closeLinkClick.
                                    onApplyClickListner.closeLinkClick()
                                }
                            })
                            .onCancelListener(object : CommonDialog.Builder.OnCancelListener {
                                override fun onCancel() {
                                    VideoReporter.reportCloseLinkDialogCancel("1")
                                }
                            })
                            .build()
                            .show(context)
                    } else {
                        if (!isApplying) {
                            onApplyClickListner.applyLinkClick()
                        } else {
                            // While an application is pending, a click opens the apply list dialog
                            // instead of applying again.
                            LinkApplyListDialog().show(context)
                        }
                    }
                }
            }
        }

    }

    /**
     * Same confirm and cancel wiring as the regular leave dialog, but with the game tip text and
     * without the dialog-show report.
     */
    private fun showGamingOffSeatDialog(listner: OnApplyClickListner ) {
        CommonDialog.Builder()
            .content(context.getString(R.string.gaming_offseat_tips))
            .confirmText(context.getString(R.string.room_chat_leave))
            .cancelText(context.getString(R.string.room_chat_leave_continue))
            .onConfirmListener(object : CommonDialog.Builder.OnConfirmListener {
                override fun onConfirm() {
                    listner.closeLinkClick()
                }
            })
            .onCancelListener(object : CommonDialog.Builder.OnCancelListener {
                override fun onCancel() {
                    VideoReporter.reportCloseLinkDialogCancel("1")
                }
            })
            .build().show(context)
    }

    /**
     * closeLinkClick comes from either leave dialog's confirm, applyLinkClick when neither linking
     * nor applying, and showApplyDialogClick for channel roles 1, 2 and 3.
     */
    interface OnApplyClickListner {
        fun closeLinkClick()
        fun applyLinkClick()
        fun showApplyDialogClick()
    }
}
