/*
 * Full-screen guide dialog inviting the user into quick video matching, shown through the IDialog
 * manager interface and closed automatically when a countdown ends. onViewCreated sends an
 * exposure event, pads the content below the status bar, wires the enter button and starts the
 * countdown. The enter button dismisses the dialog, notifies the listener from setDismissListener
 * and asks IHomeService to enter matching. A tap anywhere else on the root replays a short
 * horizontal shake. onDetach ends the animation and detaches the countdown so no callback runs
 * after the dialog leaves.
 */
package com.dorvarex.girgir.home.dialogs

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.BounceInterpolator
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.axis.ServiceHub
import app.log.LogUtil
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.platform.IDialog
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.CountDownTask
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.widget.ClickUtils
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.home.R
import com.dorvarex.girgir.home.api.IHomeService
import com.dorvarex.girgir.home.data.config.FreeQuickVideoMatchConfig

class FreeQuickVideoMatchDialog : BaseDialog(), IDialog, CountDownTask.Callback {

    /**
     * Created by startCountDown and cleared in onDetach; this dialog is its callback.
     */
    private var countDownTask: CountDownTask? = null
    private var bounceAnimator: AnimatorSet? = null

    /**
     * Invoked only from the enter button, not when the countdown dismisses the dialog.
     */
    private var dismissListener:(()->Unit)? = null//点击时回调通知上层

    override fun getTagName(): String = "FreeQuickVideoMatchDialog"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppTheme_TransparentStatusBar)
    }


    override fun onDetach() {
        LogUtil.logInfo("FreeQuickVideoMatchDialog", "onDetach")
        super.onDetach()
        // Both the shake and the countdown are stopped here, so countDownFinish cannot dismiss a
        // detached fragment.
        cancelShakeAnimation()
        countDownTask?.detach()
        countDownTask = null

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.home_dialog_quick_video_guide_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onStart() {
        super.onStart()
        // Sized in onStart because the dialog window exists by then; full width and height with
        // top gravity make the content begin at the top of the screen.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.window?.attributes?.let {
            it.gravity = Gravity.TOP
            dialog?.window?.attributes = it
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ServiceHub.getService(IHiido::class.java)?.sendEvent("58008", "0001")
        // The window covers the status bar, so the top padding keeps content below it.
        this.view?.setPadding(0, ScreenUtils.getStatusBarHeightFromContext(AppManager.getAppContext()), 0, 0)
        this.view?.findViewById<TextView>(R.id.tv_enterQuickVideoMatch)?.let {
            ClickUtils.setClickListener(it, {
                ServiceHub.getService(IHiido::class.java)?.sendEvent("58008", "0002")//点击
                // dismissAllowingStateLoss avoids an IllegalStateException if the host has already
                // saved its state.
                dismissAllowingStateLoss()
                dismissListener?.invoke()
                ServiceHub.getService(IHomeService::class.java)?.tryEnterVideoMatch()
            })
        }
        // Cancelling first means rapid taps restart the shake from the beginning.
        this.view?.setOnClickListener {
            cancelShakeAnimation()
            playShakeAnimation(it)
        }
        startCountDown()
    }

    /**
     * Showing from a Fragment host does nothing; only the activity overload shows the dialog.
     */
    override fun showByManager(fragment: Fragment) {
    }

    override fun showByManager(act: FragmentActivity): Boolean {
        show(act)
        // Reports success unconditionally after calling show.
        return true
    }

    override fun canReplace(): Boolean = false

   override fun setDismissListener(listener: () -> Unit) {
       this.dismissListener = listener
   }

    fun startCountDown() {
        val config = AppConfigV2.getValue(
            AppConfigKey.FREE_QUICK_VIDEO_MATCH_TIME,
            FreeQuickVideoMatchConfig::class.java
        )
        // Falls back to 6 when the config or its field is missing; the value is passed with 1000
        // to CountDownTask.
        val displayDuration = config?.showCountDownTime ?: 6
        countDownTask = CountDownTask(displayDuration, 1000)
        countDownTask?.setCallback(this)
        countDownTask?.start()
    }

    override fun countDownStart(p0: String?) {
        LogUtil.logInfo("FreeQuickVideoMatchDialog", "countDownStart ${p0}")
    }

    override fun countDown(p0: Int, p1: String?) {
        LogUtil.logInfo("FreeQuickVideoMatchDialog", "countDown ${p0}")
    }

    override fun countDownFinish(p0: String?) {
        LogUtil.logInfo("FreeQuickVideoMatchDialog", "countDownFinish ${p0}")
        // Auto-dismiss path; dismissListener is not called here.
        dismissAllowingStateLoss()
    }

    fun playShakeAnimation(view: View) {
        // Offsets of -15, 0, 15 and 0 px over 80 ms with repeatCount 4 give five runs, about 400
        // ms of shaking.
        val animator = ObjectAnimator.ofFloat(view, "translationX", *floatArrayOf(-15f, 0f, 15f, 0f))
        animator.duration = 80
        animator.repeatCount = 4
        // A new AnimatorSet replaces the previous reference on each call, so cancelShakeAnimation
        // only reaches the latest one.
        bounceAnimator = AnimatorSet()
        bounceAnimator?.interpolator = BounceInterpolator()
        bounceAnimator?.playTogether(animator)
        bounceAnimator?.start()
    }

    fun cancelShakeAnimation() {
        // Listeners are removed before end, which jumps the animation to its final value and
        // leaves translationX at 0.
        bounceAnimator?.removeAllListeners()
        bounceAnimator?.end()
    }

    companion object
}
