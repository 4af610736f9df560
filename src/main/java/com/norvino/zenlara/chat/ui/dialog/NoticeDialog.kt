/*
 * Shows a top-anchored notice as a DialogFragment. Its text comes from the fragment arguments
 * under KEY_CONTENT, and a single OK button runs confirmListener and then closes it. The window
 * animation style is set while the view is created, and the dialog is made non-cancelable on each
 * resume. On start the window is stretched to full width with a transparent background and side
 * and top padding.
 */
package com.norvino.zenlara.chat.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norvino.zenlara.R
import com.norvino.zenlara.base.BaseDialogFragment
import com.norvino.zenlara.util.ClickUtils
import tv.athena.util.common.SizeUtils

class NoticeDialog : BaseDialogFragment() {
    override fun getLayoutId(): Int {
        return R.layout.groupchat_dialog_family_notice
    }
    companion object {
        private const val KEY_CONTENT = "key_content"
    }

    var okView: TextView? = null
    var contentView : TextView? = null
    private var content = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The ?. chain means that if dialog or window is null here, the animation style is simply
        // not applied.
        dialog?.window?.attributes?.windowAnimations =
            R.style.GroupChatTaskDialogAnimationStyle
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Reapplied on every resume, so back presses and outside taps keep failing to close the
        // dialog.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onStart() {
        super.onStart()
        // The !! calls require the dialog and its window to exist by onStart, and throw otherwise.
        // The decor padding is converted from dp, giving 15dp on each side and 65dp above the
        // content.
        dialog!!.window!!.apply {
            val layoutParams = attributes
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.gravity = Gravity.TOP
            attributes = layoutParams
            setBackgroundDrawableResource(android.R.color.transparent)
            decorView.setPadding(
                SizeUtils.dp2px(15f), SizeUtils.dp2px(65f), SizeUtils.dp2px(15f), 0
            )
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        arguments?.apply {
            // Missing arguments or a missing key leave content as an empty string.
            content = getString(KEY_CONTENT) ?: ""
        }
        okView = view.findViewById(R.id.okTv)
        okView?.let {
            ClickUtils.click(it) {
                // The listener runs before dismissing. dismissAllowingStateLoss does not throw
                // when the fragment's state has already been saved.
                confirmListener?.invoke()
                dismissAllowingStateLoss()
            }
        }
        contentView = view.findViewById(R.id.contentTv)
        contentView?.text = content
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Not stored in arguments, so a recreated instance has a null listener and OK then only
     * dismisses.
     */
    var confirmListener: (() -> Unit)? = null
}
