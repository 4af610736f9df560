/*
 * Shows the quick-reply panel as a cancellable dialog anchored to the bottom of the screen.
 * setTarget should be called before the dialog's view is created, because onViewCreated reads the
 * target uid and callback when it builds the child fragment. Partner users get the topic
 * quick-reply page; everyone else gets the partner-required page. Both pages receive a lambda that
 * dismisses this dialog.
 */
package com.dorvarex.girgir.im.ui.chat.keyboard.topic.quick

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.axis.AxisServices
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.ui.chat.keyboard.EmoticonsKeyBoard
import com.dorvarex.girgir.profile.api.IUserService

class ImQuickReplyDialog : BaseDialog() {

    private var keyChangedCallback: EmoticonsKeyBoard.IKeyBoardCallback? = null
    /**
     * Stays 0 unless setTarget is called.
     */
    private var targetUid: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = true
        setStyle(STYLE_NO_TITLE, R.style.UserCardBottomDialog)
    }

    override fun getDialogName(): String {
        return "ImQuickReplyDialog"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Makes the window background transparent so only the inflated layout is visible.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog!!.setCanceledOnTouchOutside(true)
        dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation
        return inflater.inflate(R.layout.im_layout_dialog_quick_reply, null)
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            window?.apply {
                val dm: DisplayMetrics = Resources
                    .getSystem().displayMetrics
                //屏幕高度
                val height = dm.heightPixels
                // Height comes from the system display metrics and is scaled by 411/720 with
                // integer division, for example 1280 px gives 730 px.
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height * 411 / 720)
                setGravity(Gravity.BOTTOM)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Membership is checked each time the view is created, so the page shown follows the
        // current partner state.
        if (AxisServices
                .getService(IUserService::class.java)?.currentIsPartner() == true) {
            // commitNow adds the child fragment synchronously, and the state-loss variant lets the
            // commit go ahead even after state has been saved.
            childFragmentManager.beginTransaction().add(
                R.id.rl_qr_content,
                TopicQuickReplyFragment(
                    true,
                    false,
                    keyChangedCallback,
                    { dismiss() },
                    targetUid
                ), ""
            ).commitNowAllowingStateLoss()
        } else {
            childFragmentManager.beginTransaction()
                .add(R.id.rl_qr_content, TopicQuickReplyNeedPartnerFragment { dismiss() })
                .commitNowAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns this so it can be chained; it only stores the values, which take effect the next
     * time onViewCreated runs.
     */
    fun setTarget(targetUid: Long, callback: EmoticonsKeyBoard.IKeyBoardCallback?): ImQuickReplyDialog {
        this.targetUid = targetUid
        this.keyChangedCallback = callback
        return this
    }
}
