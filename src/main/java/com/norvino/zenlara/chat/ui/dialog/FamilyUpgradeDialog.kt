/*
 * Shows a full-screen dialog with an icon, a note and a member limit rising from a previous count
 * to a new maximum, plus buttons to close, send a message or send a red packet. newInstance stores
 * the values as arguments, and onViewCreated reads them back, finds the views, fills them in and
 * starts the entrance. All listed views fade in and rise 30 dp together over 400 ms. The buttons
 * get click handlers only when that animation ends, and at that point the activity-scoped
 * BusinessViewModel is told which grade was shown.
 */
package com.norvino.zenlara.chat.ui.dialog

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.norvino.zenlara.R
import com.norvino.zenlara.ZenlaRaSdk
import com.norvino.zenlara.base.BaseDialogFragment
import com.norvino.zenlara.chat.repository.HummerRepository
import com.norvino.zenlara.chat.viewModel.BusinessViewModel
import com.norvino.zenlara.redpacket.SendRedPacketDialog
import com.norvino.zenlara.util.AvatarLoader
import com.norvino.zenlara.util.hide
import com.norvino.zenlara.util.setThrottledClick
import com.norvino.zenlara.util.show
import kotlinx.coroutines.delay
import tv.athena.util.common.SizeUtils

class FamilyUpgradeDialog : BaseDialogFragment() {

    /**
     * Stays null until the coroutine in playAnimation gets past its delay, so onDestroy cancels
     * nothing if the dialog closes before then.
     */
    private var animatorSet: AnimatorSet? = null
    /**
     * Obtained from the hosting activity's ViewModelProvider, so it is the activity-scoped
     * instance. It stays null if the fragment has no activity when onCreateView runs.
     */
    private var viewModel: BusinessViewModel? = null

    override fun getWidthRatio(): Float = 1f

    override fun getHeightRatio(): Float = 1f

    override fun getLayoutId() = R.layout.groupchat_dialog_family_upgrade

    private lateinit var iconImage: ImageView
    private lateinit var contentText: TextView
    private lateinit var limitBgImage: ImageView
    private lateinit var limitText: TextView
    private lateinit var limitLowText: TextView
    private lateinit var arrowImage: ImageView
    private lateinit var limitHeightText: TextView
    private lateinit var sendRedPacketText: TextView
    private lateinit var sendMsgText: TextView
    private lateinit var closeImage: ImageView

    /**
     * These defaults hold when an argument is missing. The counts and grade become 0 because
     * Bundle.getLong and getInt return 0 for absent keys.
     */
    private var iconUrl = ""
    private var note = ""
    private var prevCount = 0L
    private var maxCount = 0L
    private var grade = 0
    private lateinit var upgradeIcon: ImageView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity?.run {
            viewModel = ViewModelProvider(this).get(BusinessViewModel::class.java)
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        animatorSet?.run {
            cancel()
        }
    }

    override fun onStart() {
        super.onStart()
        // The double-bang calls assume the dialog and its window exist by onStart. The transparent
        // background removes the default dialog frame behind the layout.
        dialog!!.window!!.apply {
            attributes = attributes
            setBackgroundDrawableResource(android.R.color.transparent)
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        arguments?.run {
            // getString returns null for a missing key, and the apply block is then skipped, so
            // the empty default stays.
            getString(KEY_ICON_URL)?.apply { iconUrl = this }
            getString(KEY_NOTE)?.apply { note = this }
            prevCount = getLong(KEY_PREV_COUNT)
            maxCount = getLong(KEY_MAX_COUNT)
            grade = getInt(KEY_GRADE)
        }
        with(view) {
            iconImage = findViewById(R.id.ivIcon)
            upgradeIcon = findViewById(R.id.ivUpgradeIcon)
            contentText = findViewById(R.id.tvContent)
            limitBgImage = findViewById(R.id.ivLimitBg)
            limitText = findViewById(R.id.tvLimit)
            limitLowText = findViewById(R.id.tvLimitLow)
            arrowImage = findViewById(R.id.ivArrow)
            limitHeightText = findViewById(R.id.tvLimitHeight)
            sendRedPacketText = findViewById(R.id.tvSendRedPacket)
            sendMsgText = findViewById(R.id.tvSendMsg)
            closeImage = findViewById(R.id.ivClose)
        }
        collectAnimatedViews()
        bindContent()
        playAnimation()
    }

    /**
     * Filled once per onViewCreated by collectAnimatedViews. Only views in this list take part in
     * the fade and slide.
     */
    private val animatedViews = mutableListOf<View>()

    private fun collectAnimatedViews() {
        animatedViews.run {
            add(iconImage)
            add(upgradeIcon)
            add(contentText)
            add(limitBgImage)
            add(limitText)
            add(limitLowText)
            add(arrowImage)
            add(limitHeightText)
            add(sendRedPacketText)
            add(sendMsgText)
            add(closeImage)
        }
    }

    private fun bindContent() {
        AvatarLoader.load(iconUrl, iconImage, isCircle = false)
        contentText.text = note
        // The count is passed as the format argument of the string resource; a prevCount of 50
        // fills that resource with 50. If the fragment has no context, the text is set to null.
        limitLowText.text = context?.getString(R.string.groupchat_member_count, prevCount)
        limitHeightText.text = context?.getString(R.string.groupchat_member_count, maxCount)
    }

    /**
     * The dialog is added to the child fragment manager of the given fragment, so it belongs to
     * that fragment rather than to the activity.
     */
    fun show(fragment: Fragment) {
        showDialog(fragment.childFragmentManager, TAG)
    }

    /**
     * Each view adds one animator to each list. With 11 views, the set plays 22 animators
     * together.
     */
    private val alphaAnimators = mutableListOf<ObjectAnimator>()
    private val translationAnimators = mutableListOf<ObjectAnimator>()

    /**
     * The body runs only while the fragment is resumed and suspends when it pauses. Each view is
     * shown, then after 100 ms hidden again once its animators are built, and shown when the
     * entrance starts.
     */
    private fun playAnimation() {
        lifecycleScope.launchWhenResumed {
            animatedViews.forEach {
                it.show()
            }
            delay(100)
            // Fade in and slide up every view together
            animatedViews.forEach {
                alphaAnimators.add(
                    ObjectAnimator.ofFloat(it, "alpha", 0f, 1f)
                )
                translationAnimators.add(
                    ObjectAnimator.ofFloat(it, "translationY", SizeUtils.dp2px(30f).toFloat(), 0f)
                )
                // Views stay hidden until onAnimationStart shows them again. By then alpha is at
                // its starting value of 0, so they do not flash at full opacity.
                it.hide()
            }

            animatorSet = AnimatorSet()
            val animators = mutableListOf<Animator>()
            animators.addAll(alphaAnimators)
            animators.addAll(translationAnimators)

            animatorSet?.run {
                playTogether(animators)
                // This duration is applied to every child animator, so the fade and the slide
                // finish together.
                duration = 400
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator?) {
                        animatedViews.forEach {
                            it.show()
                        }
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        // Handlers are attached only here, so taps during the 400 ms entrance do
                        // nothing.
                        closeImage.setThrottledClick {
                            dismissAllowingStateLoss()
                        }
                        sendMsgText.setThrottledClick {
                            // When there is no current group id, no message is sent, but the
                            // dialog still closes.
                            ZenlaRaSdk.getCurrentGroupId()?.run {
                                val tip = context?.getString(R.string.groupchat_family_upgrade_tip)?:""
                                HummerRepository.sendMsg(this, tip)
                            }
                            dismissAllowingStateLoss()
                        }
                        sendRedPacketText.setThrottledClick {
                            // The red-packet dialog is shown on the activity's fragment manager
                            // rather than this dialog's, so it is not tied to this dialog. The
                            // cast requires the context to be a FragmentActivity, and its
                            // arguments carry a fixed remark hint.
                            dismissAllowingStateLoss()
                            (context as FragmentActivity).supportFragmentManager?.let { fragmentManager ->
                                SendRedPacketDialog().run {
                                    arguments = Bundle().apply {
                                        putString("key_remark_hint", "恭喜我的家族又升级了！")
                                    }
                                    show(fragmentManager, "SendRedPacketDialog")
                                }
                            }
                        }
                        // Runs once, after the handlers are set, passing the grade read from the
                        // arguments.
                        viewModel?.onUpgradeDialogShown(grade)
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                })
                start()
            }
        }
    }

    companion object {
        private const val TAG = "FamilyUpgradeDialog"
        private const val KEY_ICON_URL = "key_icon_url"
        private const val KEY_NOTE = "key_note"
        private const val KEY_PREV_COUNT = "key_prev_count"
        private const val KEY_MAX_COUNT = "key_max_count"
        private const val KEY_GRADE = "key_grade"


        /**
         * The values go into the arguments Bundle rather than fields, so a re-created fragment can
         * read them again in onViewCreated.
         */
        fun newInstance(
            iconURL: String,
            note: String,
            prevCount: Long,
            maxCount: Long,
            grade: Int
        ): FamilyUpgradeDialog {
            val args = Bundle()
            args.putString(KEY_ICON_URL, iconURL)
            args.putString(KEY_NOTE, note)
            args.putLong(KEY_PREV_COUNT, prevCount)
            args.putLong(KEY_MAX_COUNT, maxCount)
            args.putInt(KEY_GRADE, grade)
            val dialog = FamilyUpgradeDialog()
            dialog.arguments = args
            return dialog
        }
    }
}
