/*
 * Shows a full-screen gift card that cannot be closed by back press or outside touch. The card
 * scales in, counts a number up to the gift amount, plays an SVGA decoded on a background thread,
 * and fills its texts from the ToastInfo passed to withData. Its one button starts the gift
 * request without waiting for it and plays a shrink animation. When that animation ends, the
 * dialog opens a chat if chatUid is positive and then dismisses. Dismissal calls the listener
 * registered through the IDialog interface.
 */
package com.dorvarex.girgir.personal.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.OvershootInterpolator
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import axis.ServiceHub
import log.LogUtil
import com.girgir.proto.nano.FindYouUserPromote
import com.dorvarex.girgir.framework.platform.IDialog
import com.dorvarex.girgir.framework.util.TypefaceCache
import com.dorvarex.girgir.framework.widget.ClickUtils
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.ChatFrom
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.personal.R
import com.dorvarex.girgir.repository.UserRepository
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import tv.athena.util.taskexecutor.CoroutinesTask
import tv.athena.util.taskexecutor.TaskLauncher

class NewUserGiftDiamondDialog: BaseDialog() , IDialog {
    /**
     * Read once in initView; if it is still null at that point, the title, content and button
     * texts are set to null and the count animates to 0.
     */
    private var toastInfo: FindYouUserPromote.ToastInfo? = null

    /**
     * Left at 0 when no chat should follow; only a positive value makes the exit animation open a
     * chat with this user.
     */
    var chatUid:Long = 0L
        private set
    /**
     * 弹窗关闭回调
     */
    private var dismissListener: (() -> Unit)? = null

    /**
     * Must be called before the view is created, because initView reads toastInfo only once.
     * Returns the same instance so the call can be chained before showing.
     */
    fun withData(
        toastInfo: FindYouUserPromote.ToastInfo,
        chatUid: Long
    ): NewUserGiftDiamondDialog {
        this.toastInfo = toastInfo
        return this.also {
            it.chatUid = chatUid
        }
    }

    /**
     * Always reports success once show has been called.
     */
    override fun showByManager(act: FragmentActivity): Boolean {
        show(act)
        return true
    }

    override fun showByManager(fragment: Fragment) {
        show(fragment)
    }

    override fun getDialogName(): String {
        return "RedEnvelopeDialog"
    }

    override fun setDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }

    override fun canReplace(): Boolean {
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_red_envelope, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // 禁用返回键
        isCancelable = false
        // 禁用触摸外部区域
        this.dialog?.setCanceledOnTouchOutside(false)
        this.dialog?.setCancelable(false)
        // requestFeature has to run before super.onActivityCreated, which sets the dialog's
        // content view; requesting a window feature after content is added throws.
        this.dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        super.onActivityCreated(savedInstanceState)
        // Applied after super so the dialog window already exists: a transparent, full-screen
        // window lets the layout draw its own card and backdrop.
        this.dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.invoke()
        // Detaching the update listener stops a count that is still running from writing to the
        // text view after dismissal; the animator itself is not cancelled.
        countAnimator?.removeAllUpdateListeners()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        playEnterAnimation()
        initView()
        // Sends an event each time the view is created; if the service is unavailable, the call is
        // skipped.
        ServiceHub.AxisServices.getService(IHiido::class.java)
            ?.sendEvent("30201", "0004")
    }

    private var countAnimator: ValueAnimator? = null

    /**
     * For example, a targetCount of 50 makes tv_diamond show 0 up to 50 over 1000 ms, fast at
     * first and slow at the end. The view is looked up on every frame and a null view is
     * tolerated, so frames after the view is destroyed do nothing.
     */
    private fun startCountAnimation(targetCount: Int) {
        countAnimator = ValueAnimator.ofInt(0, targetCount)
        countAnimator?.apply {
            interpolator = FastOutSlowInInterpolator()
            duration = 1000
            addUpdateListener { animator ->
                view?.findViewById<TextView>(R.id.tv_diamond)?.text = animator.animatedValue.toString()
            }
            start()
        }
    }

    private fun playEnterAnimation() {
        val animators = ArrayList<Animator>(2)

        // The keyframes 0, 0.5, 0.8, 1.1, 1 briefly grow past full size before settling;
        // OvershootInterpolator adds further overshoot on top of that.
        val scaleXAnimator = ObjectAnimator.ofFloat(requireView().findViewById<ConstraintLayout>(R.id.cl_root), "scaleX", 0f, 0.5f, 0.8f, 1.1f, 1f)
        val scaleYAnimator = ObjectAnimator.ofFloat(requireView().findViewById<ConstraintLayout>(R.id.cl_root), "scaleY", 0f, 0.5f, 0.8f, 1.1f, 1f)

        scaleXAnimator.duration = 700
        scaleYAnimator.duration = 700

        animators.add(scaleXAnimator)
        animators.add(scaleYAnimator)

        val animSet = AnimatorSet()
        // Both axes use the same values and timing, so the card scales uniformly from its pivot.
        animSet.playTogether(animators)
        animSet.interpolator = OvershootInterpolator()
        animSet.start()
    }

    private fun playExitAnimation() {
        val animators = ArrayList<Animator>(2)


        val scaleXAnimator = ObjectAnimator.ofFloat(requireView().findViewById<ConstraintLayout>(R.id.cl_root), "scaleX", 1f, 0f)
        val scaleYAnimator = ObjectAnimator.ofFloat(requireView().findViewById<ConstraintLayout>(R.id.cl_root), "scaleY", 1f, 0f)

        scaleXAnimator.duration = 300
        scaleYAnimator.duration = 300

        animators.add(scaleXAnimator)
        animators.add(scaleYAnimator)

        val animSet = AnimatorSet()
        animSet.playTogether(animators)
        animSet.interpolator = FastOutSlowInInterpolator()
        animSet.start()

        // The listener is still attached in time: start() only schedules the set on later frames,
        // and the end callback fires about 300 ms later.
        animSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}

            override fun onAnimationEnd(animation: Animator?) {
                if (chatUid > 0L) {
                    ServiceHub.AxisServices.getService(IIMChatService::class.java)?.toChat(requireContext(), chatUid, ChatFrom.HOME)
                }
                // The state-loss variant lets dismissal go ahead even if the activity has already
                // saved its state.
                dismissAllowingStateLoss()
            }

            override fun onAnimationCancel(animation: Animator?) {}

            override fun onAnimationStart(animation: Animator?) {}
        })
    }

    private fun initView() {
        val ivDiamond = requireView().findViewById<SVGAImageView>(R.id.iv_diamond)
        loadSvgaImage(ivDiamond)

        requireView().findViewById<TextView>(R.id.tv_button).apply {
            ClickUtils.setOnClick(this)  {
                // The gift request is fire-and-forget: the exit animation starts at once and the
                // dialog closes regardless of the request result.
                requestNewUserGift()
                playExitAnimation()

            }
        }

        requireView().findViewById<TextView>(R.id.tv_diamond).apply {
            typeface = TypefaceCache.loadTypeface("DINCond-Black.otf")
        }

        requireView().findViewById<TextView>(R.id.tv_add).apply {
            typeface = TypefaceCache.loadTypeface("DINCond-Black.otf")
        }

        requireView().findViewById<TextView>(R.id.tv_title).apply {
            text = toastInfo?.title
        }
        requireView().findViewById<TextView>(R.id.tv_content).apply {
            text = toastInfo?.toastContent
        }
        requireView().findViewById<TextView>(R.id.tv_button).apply {
            text = toastInfo?.buttonToast
        }
        // giftNum falls back to 0 when no data was set, so the count then shows only 0.
        startCountAnimation(toastInfo?.giftNum?:0)
    }


    private fun loadSvgaImage(animView: SVGAImageView) {
        val svgaParser = SVGAParser(requireContext())
        TaskLauncher.create {
            LogUtil.info("RedEnvelopeDialog", "setSVGAImage() thread is: ${Thread.currentThread()}")
            svgaParser.decodeFromAssets("red_envelope_diamond.svga", object : SVGAParser.ParseCompletion {

                override fun onComplete(videoItem: SVGAVideoEntity) {
                    // Parsing finishes off the main thread, so the result is posted to the view;
                    // if the dialog has closed and the view is detached, the animation is not
                    // started.
                    animView.post {
                        if (!animView.isAttachedToWindow) {
                            return@post
                        }
                        animView.setVideoItem(videoItem)
                        animView.startAnimation()
                    }
                }

                override fun onError() {

                }
            })
        }.runOn(CoroutinesTask.BACKGROUND).execute()

    }

    /**
     * The callback value is used as a result code: 0 sends nothing, and any other value is
     * reported as an event with the code as its last argument.
     */
    private fun requestNewUserGift(){
        UserRepository.releaseGiftForNewUser {
            if (it != 0) {
                ServiceHub.AxisServices.getService(IHiido::class.java)
                    ?.sendEvent(
                        "20106",
                        "0001",
                        it.toString()
                    )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
