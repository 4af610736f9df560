/*
 * A bottom-sheet dialog that only hosts the seat-link user list. configure stores the apply
 * position and the pay, invite and charge flags. When the view is created, the dialog hands those
 * fields to one LinkUserListFragment placed in its container. So configure has to run before the
 * view exists, because that is the only point where the fields are read.
 */
package com.duowan.voice.room.roomlink.seat.apply

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.duowan.voice.videochat.R
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog

/**
 * The room's users to bring onto a seat (invite, accept an application, take one off), as a
 * bottom sheet over [LinkUserListFragment].
 */
class LinkUserListDialog : BaseDialog() {
    private val logTag = "LinkUserListDialog"
    private var applyPosition = 0
    private var needPay = false
    private var inviteEnabled = false
    private var chargeMode = false

    /** [inviteEnabled]: the user may invite (the room is free or the user is on a seat); [chargeMode]: pay settings shown. */
    fun configure(applyPosition: Int, needPay: Boolean, inviteEnabled: Boolean, chargeMode: Boolean): LinkUserListDialog {
        this.applyPosition = applyPosition
        this.needPay = needPay
        this.inviteEnabled = inviteEnabled
        this.chargeMode = chargeMode
        // Returns itself so the call can be chained between construction and showing.
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A style with no title bar, using the bottom-sheet dialog theme.
        setStyle(STYLE_NO_TITLE, R.style.UserCardBottomDialog)
    }

    override fun onStart() {
        super.onStart()
        // The window exists only once the dialog is shown, so it is laid out here. It is full
        // width, wraps its content, sits at the bottom and closes on an outside touch.
        dialog?.window?.let {
            dialog?.setCanceledOnTouchOutside(true)
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
            it.setGravity(Gravity.BOTTOM)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.dialog_room_link_user_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After a recreation the restored child fragment is kept rather than added twice, and in
        // that case the fields set by configure are not read.
        if (childFragmentManager.findFragmentById(R.id.fl_link_user_container) == null) {
            // The transaction commits at once, and even after state is saved, so the list fragment
            // exists when onViewCreated returns.
            childFragmentManager.beginTransaction()
                .add(R.id.fl_link_user_container,
                    LinkUserListFragment().setApplyInfo(applyPosition, needPay, inviteEnabled, chargeMode))
                .commitNowAllowingStateLoss()
        }
    }

    override fun getLogTag(): String = logTag
}
