/*
 * Shows a frameless, non-cancelable floating card at the top of the screen for one
 * DynamicOperationUniCast message, with an avatar, text and a button that passes the message's
 * skip link to IUriService. setDynamicOperation must be called before the view is created, or the
 * card's fields stay unfilled. The card slides in once it has been laid out. It slides out after
 * five seconds or when the close icon is tapped, and the end of that exit animation dismisses the
 * dialog. Every dismiss path calls the listener set through setDismissListener.
 */
package com.dorvarex.girgir.dynamic.dialogs

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import app.axis.AxisServices

import com.girgir.proto.nano.FindYouDynamic
import com.dorvarex.girgir.dynamic.R
import com.dorvarex.girgir.framework.platform.IDialog
import com.dorvarex.girgir.framework.widget.AvatarView
import com.dorvarex.girgir.framework.widget.onClick
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.schemalaunch.IUriService

class DynamicOperationDialog : BaseDialog(), IDialog {

    private var dynamicOperation: FindYouDynamic.DynamicOperationUniCast? = null
    private var dismissListener: (()->Unit)? = null
    /**
     * Both animations are loaded lazily because requireContext only works once the fragment is
     * attached.
     */
    private val viewInAnimation
        get() = viewInAnimation0.value

    private val viewInAnimation0 = lazy { AnimationUtils.loadAnimation(requireContext(), R.anim.slide_in_from_top) }
    private val viewOutAnimation get() = viewOutAnimation0.value
    private val viewOutAnimation0 = lazy { AnimationUtils.loadAnimation(requireContext(), R.anim.slide_out_from_top) }
    /**
     * The auto-hide timer and the close icon both start the same exit animation, so they end the
     * same way.
     */
    private val hideRunnable = Runnable {
        startExitAnimation()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dynamic_dialog_dynamic_operation, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When no message was set, only the close icon and the timer get wired.
        dynamicOperation?.let {  dynamicOperation ->
            view.findViewById<AvatarView>(R.id.iv_avatar).updateAvatarUrl(dynamicOperation.avatarUrl)
            view.findViewById<TextView>(R.id.tv_button).text = dynamicOperation.buttonContent
            view.findViewById<TextView>(R.id.tv_content).text = dynamicOperation.content
            // Tapping the button dismisses at once, without the slide-out animation.
            view.findViewById<TextView>(R.id.tv_button).onClick{
                AxisServices.getService(IUriService::class.java)?.handlerUri(dynamicOperation.skiplink)
                dismissAllowingStateLoss()
            }
        }
        view.findViewById<ImageView>(R.id.iv_close).onClick {
            startExitAnimation()
        }
        // Posting on the card delays the slide-in until the card has been laid out.
        view.findViewById<CardView>(R.id.cv_content).post {
            startEnterAnimation()
        }
        scheduleAutoHide()
        // The exit animation's end is the only point where the timer and close icon paths dismiss
        // the dialog.
        viewOutAnimation.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationStart(p0: Animation?) {
            }

            override fun onAnimationEnd(p0: Animation?) {
                dismissAllowingStateLoss()
            }

            override fun onAnimationRepeat(p0: Animation?) {
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.old_friend_float_window_style)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val result = super.onCreateDialog(savedInstanceState)
        // With cancel turned off, the back key and outside taps do nothing, so only the button,
        // close icon or timer can close the dialog.
        isCancelable = false
        result.setCanceledOnTouchOutside(false)
        result?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return result
    }

    override fun onStart() {
        super.onStart()
        // The window fills the screen and is top-aligned, so the card sits at the top over a
        // transparent background.
        dialog?.window?.setLayout( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        //放在顶部
        dialog?.window?.setGravity(Gravity.TOP)
    }

    override fun canReplace() = true

    /**
     * This always reports success, because show gives no result to check.
     */
    override fun showByManager(act: FragmentActivity): Boolean {
        show(act)
        return true
    }

    override fun showByManager(fragment: Fragment) {
        show(fragment)
    }

    override fun dismiss() {
        super.dismiss()
        // The listener runs after the base dismiss, on every dismiss call.
        dismissListener?.invoke()
    }

    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        dismissListener?.invoke()
    }

    override fun setDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }

    fun setDynamicOperation(dynamicOperation: FindYouDynamic.DynamicOperationUniCast?){
        this.dynamicOperation = dynamicOperation
    }

    /**
     * 5秒后自动消失
     */
    private fun scheduleAutoHide(){
        // The timer is posted on the card view, and the runnable fires after 5000 ms.
        requireView().findViewById<CardView>(R.id.cv_content).postDelayed(
            hideRunnable,
            5000L
        )
    }

    fun startEnterAnimation(){
        // The timer or the posted start can run after the dialog is gone, and requireView would
        // throw then, so the method returns early.
        if(!isAdded) return
        requireView().findViewById<CardView>(R.id.cv_content).startAnimation(viewInAnimation)
    }

    fun startExitAnimation(){
        if(!isAdded) return
        requireView().findViewById<CardView>(R.id.cv_content).startAnimation(viewOutAnimation)
    }

    override fun getDialogName(): String = "DynamicOperationDialog"
}
