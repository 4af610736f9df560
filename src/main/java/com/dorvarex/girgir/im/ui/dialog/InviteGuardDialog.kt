/*
 * Shows a fixed-width popup offering three guard-invitation options, each labelled with a day
 * count taken from a stored guard-relation response, and hands the chosen gift entry to a
 * caller-supplied callback. The caller must pass the response through updateGuardRelation before
 * the view is created, because onViewCreated writes the labels once from it, while the click
 * handlers read the same response again at click time. Each of the three option views gets a touch
 * listener for pressed styling and a separate click handler that invokes giftCallback, dismisses
 * the dialog and reports an analytics event tagged with targetUid and the option index.
 */
package com.dorvarex.girgir.im.ui.dialog

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import app.axis.AxisServices
import com.girgir.proto.relation.nano.Guard
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.framework.widget.setOnClick
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.R
import kotlinx.android.synthetic.main.im_dialog_guard_invite.*

class InviteGuardDialog : BaseDialog() {

    // Sent as a string in each option's analytics event; zero unless the caller sets it.
    var targetUid : Long = 0
    // Only updateGuardRelation can set this, and it stays null until then.
    var guardRelation : Guard.QueryGuardRelationResp? = null
        private set
    // Receives the inviteList entry for the tapped option, or null when the response or that index
    // is missing.
    var giftCallback : ((Guard.GuardGiftInfo?) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setStyle(
            DialogFragment.STYLE_NO_TITLE,
            R.style.theme_popupdialog_style
        )
    }

    override fun onResume() {
        super.onResume()
        // Set on every resume, when the dialog window exists: the width is fixed at 300dp
        // converted to pixels, and the height wraps the content.
        dialog?.window?.setLayout(ScreenUtils.dip2px(300), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // bindGuardDays runs once here, so a response passed in later does not change the labels
        // already shown.
        bindGuardDays()
        initListeners()
        AxisServices.getService(IHiido::class.java)?.sendEvent(
            "53004",
            "0007"
        )
    }

    // Stores the response only and redraws nothing, so call it before the view is created or call
    // bindGuardDays again afterwards.
    fun updateGuardRelation(guardRelation: Guard.QueryGuardRelationResp) {
        this.guardRelation = guardRelation
    }

    fun bindGuardDays() {
        // The three labels read inviteList entries 0, 1 and 2 in that order; the same indices are
        // passed to giftCallback in the click handlers below.
        tv_guard_1.text = "邀请守护${guardRelation?.inviteList?.getOrNull(0)?.days}天"
        tv_guard_7.text = "邀请守护${guardRelation?.inviteList?.getOrNull(1)?.days}天"
        tv_guard_15.text = "邀请守护${guardRelation?.inviteList?.getOrNull(2)?.days}天"
    }

    @SuppressLint("ClickableViewAccessibility")
    fun initListeners() {
        // Each listener gives its option the white pressed style on ACTION_DOWN and restores the
        // normal colour and background on UP, CANCEL or OUTSIDE; the three listeners are identical
        // apart from the view they style.
        tv_guard_1.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    tv_guard_1.setTextColor(Color.parseColor("#FFFFFF"))
                    tv_guard_1.setBackgroundResource(R.drawable.im_bg_guard_dlg_click_bn_press)
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL,
                MotionEvent.ACTION_OUTSIDE -> {
                    tv_guard_1.setTextColor(Color.parseColor("#FF6959"))
                    tv_guard_1.setBackgroundResource(R.drawable.im_bg_guard_dlg_click_bn)
                }
                else -> {}
            }
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs and the click handler set further down still fires.
            false
        }
        tv_guard_7.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    tv_guard_7.setTextColor(Color.parseColor("#FFFFFF"))
                    tv_guard_7.setBackgroundResource(R.drawable.im_bg_guard_dlg_click_bn_press)
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL,
                MotionEvent.ACTION_OUTSIDE -> {
                    tv_guard_7.setTextColor(Color.parseColor("#FF6959"))
                    tv_guard_7.setBackgroundResource(R.drawable.im_bg_guard_dlg_click_bn)
                }
                else -> {}
            }
            false
        }
        tv_guard_15.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    tv_guard_15.setTextColor(Color.parseColor("#FFFFFF"))
                    tv_guard_15.setBackgroundResource(R.drawable.im_bg_guard_dlg_click_bn_press)
                }
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL,
                MotionEvent.ACTION_OUTSIDE -> {
                    tv_guard_15.setTextColor(Color.parseColor("#FF6959"))
                    tv_guard_15.setBackgroundResource(R.drawable.im_bg_guard_dlg_click_bn)
                }
                else -> {}
            }
            false
        }
        iv_close.setOnClick {
            dismiss()
        }
        tv_guard_1.setOnClick {
            // The callback runs before dismiss, so it receives the entry while the dialog is still
            // showing.
            giftCallback?.invoke(guardRelation?.inviteList?.getOrNull(0))
            dismiss()
            AxisServices.getService(IHiido::class.java)?.sendEvent(
                "53003",
                "0008", targetUid.toString(), "0")
        }
        tv_guard_7.setOnClick {
            giftCallback?.invoke(guardRelation?.inviteList?.getOrNull(1))
            dismiss()
            AxisServices.getService(IHiido::class.java)?.sendEvent(
                "53003",
                "0008", targetUid.toString(), "1")
        }
        tv_guard_15.setOnClick {
            giftCallback?.invoke(guardRelation?.inviteList?.getOrNull(2))
            dismiss()
            AxisServices.getService(IHiido::class.java)?.sendEvent(
                "53003",
                "0008", targetUid.toString(), "2")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.im_dialog_guard_invite, container, true)

    override fun getPageName(): String = "GuardDayDialog"
}
