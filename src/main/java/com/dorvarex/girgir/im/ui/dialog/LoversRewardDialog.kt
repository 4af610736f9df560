/*
 * Shows a full-width, cancellable dialog for a couples-unlock reward notice. Callers hand the
 * notice and the partner's avatar URL to bind before the dialog is shown. onViewCreated reads them
 * once, together with the current user's info, to fill the title and content and reveal the views
 * for the notice's reward type. The user's gender decides which of the notice's male or female
 * icons goes on each side. Tapping the operate button dismisses the dialog.
 */
package com.dorvarex.girgir.im.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import axis.Axis
import com.girgir.proto.nano.GirgirNotice
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.profile.api.IUserService
import kotlinx.android.synthetic.main.dialog_lovers_reward.*
import app.log.LogFacade

class LoversRewardDialog : BaseDialog() {
    /**
     * Set only through bind. If it is null, the title and content stay as laid out and no
     * type-specific views appear.
     */
    var unlockCouples: GirgirNotice.UnLockCouplesPUniCast? = null
        private set
    var targetAvatarUrl: String = ""
        private set
    private val tag = "LoversRewardDialog"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Common_Dialog_Fullscreen)
    }

    override fun onStart() {
        super.onStart()

        // Width fills the screen and height follows the layout. This is applied on start because
        // the dialog's window exists by then.
        dialog?.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_lovers_reward, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the service or the user info is missing, nothing from the notice is shown, but the
        // operate button still dismisses.
        val user = Axis.getService(IUserService::class.java)?.getCurrentUserInfo()
        if (user != null) {
            // Only gender 1 counts as male; any other value takes the female branch.
            val isMale = user.gender == 1
            unlockCouples?.run {
                tv_title.text = title
                tv_content.text = toast
                LogFacade.info(tag, "toast = $toast, title = $title.")
                // Each reward type shows its own set of views; the own side gets the icon of the user's gender
                when (type) {
                    1 -> {
                        av_self.visibility = View.VISIBLE
                        av_target.visibility = View.VISIBLE
                        av_self.updateAvatarAndFrameUrl(user.avatarUrl, if (isMale) maleIcon else femaleIcon)
                        // The partner gets the opposite icon. For example, a male user's own
                        // avatar is framed with maleIcon and the partner's with femaleIcon.
                        av_target.updateAvatarAndFrameUrl(targetAvatarUrl, if (isMale) femaleIcon else maleIcon)
                        Axis.getService(IHiido::class.java)?.sendEvent("30700", "0004", "1")
                    }
                    2 -> {
                        iv_bubble_self.visibility = View.VISIBLE
                        iv_bubble_target.visibility = View.VISIBLE
                        GlideUtilsKt.loadImage(iv_bubble_self, if (isMale) maleIcon else femaleIcon)
                        GlideUtilsKt.loadImage(iv_bubble_target, if (isMale) femaleIcon else maleIcon)
                        Axis.getService(IHiido::class.java)?.sendEvent("30700", "0004", "2")
                    }
                    3 -> {
                        iv_sticker_self.visibility = View.VISIBLE
                        iv_sticker_target.visibility = View.VISIBLE
                        GlideUtilsKt.loadImage(iv_sticker_self, if (isMale) maleIcon else femaleIcon)
                        GlideUtilsKt.loadImage(iv_sticker_target, if (isMale) femaleIcon else maleIcon)
                        Axis.getService(IHiido::class.java)?.sendEvent("30700", "0004", "3")
                    }
                    // The text reward drops the content background and shows the wechat and video
                    // rows. Unlike types 1 to 3, it sends no tracking event. The button label
                    // depends on gender.
                    4 -> {
                        tv_content.background = null
                        ll_wechat.visibility = View.VISIBLE
                        ll_video.visibility = View.VISIBLE
                        tv_video.text = videoTicketToast
                        GlideUtilsKt.loadImage(iv_video, videoTicketIcon)
                        tv_operate.setText(if (isMale) R.string.lovers_reward_recieve else R.string.im_income_confirm)
                    }
                    else -> {}
                }
            }
        }
        tv_operate.setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns this for chaining. It must run before the view is created, because onViewCreated
     * reads both fields only once.
     */
    fun bind(data: GirgirNotice.UnLockCouplesPUniCast, targetAvatarUrl: String): LoversRewardDialog {
        this.unlockCouples = data
        this.targetAvatarUrl = targetAvatarUrl
        return this
    }

    /**
     * Appends the reward type to the tag, for example "LoversRewardDialog3", or
     * "LoversRewardDialognull" when nothing was bound.
     */
    override fun getLogTag(): String {
        return tag + unlockCouples?.type
    }
}
