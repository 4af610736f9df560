/*
 * Shows a dialog that invites the user into quick video, sized to 80% of the screen width and
 * closable only from its own buttons. When the view is created, it stores the show time for the
 * current user. It then starts an endless pulse on the enter button and fills five avatar slots
 * from the parcelable user list in its arguments. If fewer than five users arrive, it shows a
 * single default image instead. Tapping enter dismisses the dialog, sends a click event and asks
 * the home service to hide the quick invite, while the close icon only dismisses. The animator set
 * started in onViewCreated is cancelled in onDestroyView.
 */
package com.dorvarex.girgir.home.dialogs

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.dorvarex.girgir.commonresource.util.FreeExperienceUtils
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.util.DisplayUtils
import com.dorvarex.girgir.framework.util.PreferenceHelper
import com.dorvarex.girgir.framework.util.ViewUtils
import com.dorvarex.girgir.framework.widget.ViewClickUtils
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.framework.widget.image.CircleImageView
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.home.R
import com.dorvarex.girgir.home.api.IHomeService
import com.dorvarex.girgir.home.data.config.VideoQuickInvitedUserInfo
import log.LogUtil
import service.ServiceManager
import user.UserUtils

class VideoQuickInvitedDialog : BaseDialog() {

    companion object {}

    override fun getLogTag(): String = "VideoQuickInvitedDialog"
    /**
     * Image shown in place of the avatar row whenever the argument list is missing or holds fewer
     * than five users.
     */
    val defaultIconUrl = "http://cdn.example/common/admin/file/1669121999930video_quick_invited_default_icon.webp"

    /**
     * Kept so onDestroyView can stop the infinite pulse; it stays null if the enter button is not
     * found.
     */
    private var animatorSet: AnimatorSet? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.Common_Dialog_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_video_quick_invited, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The child animators repeat forever, so without this cancel they would keep running
        // against a view that is being torn down.
        animatorSet?.cancel()
        requireView().findViewById<TextView>(R.id.tv_enter_quick_video)?.clearAnimation()
    }

    override fun onStart() {
        super.onStart()
        // The height follows the content; for example, a 1080 px wide screen gives 864.0, which
        // toInt turns into 864 px.
        val width = DisplayUtils.screenWidth() * 0.8
        dialog?.window?.setLayout(width.toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        // With back press and outside taps disabled, this code closes the dialog only through the
        // enter button or the close icon.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recordShowTime()

        // The free-experience badge is shown only when the flag is set; otherwise it keeps its
        // layout visibility.
        if (FreeExperienceUtils.isFreeExperience()) {
            requireView().findViewById<ImageView>(R.id.iv_free_experience)?.let {
                ViewUtils.show(it)
            }
        }
        val enterQuickVideo = requireView().findViewById<TextView>(R.id.tv_enter_quick_video)

        enterQuickVideo?.let {
            animatorSet = AnimatorSet()
            // 放大
            val scaleUp = ObjectAnimator.ofFloat(enterQuickVideo, "scaleX", 1f, 1.1f, 1f)
            val scaleDown = ObjectAnimator.ofFloat(enterQuickVideo, "scaleY", 1f, 1.1f, 1f)

            scaleUp.repeatMode = ObjectAnimator.RESTART
            scaleUp.repeatCount = ObjectAnimator.INFINITE

            scaleDown.repeatMode = ObjectAnimator.RESTART
            scaleDown.repeatCount = ObjectAnimator.INFINITE

            // playTogether keeps X and Y in step. The set's 1000 ms duration is applied to both
            // animators, so each 1 → 1.1 → 1 cycle lasts one second and restarts without end.
            animatorSet?.playTogether(scaleUp, scaleDown)
            animatorSet?.duration = 1000
            animatorSet?.start()

            // The dialog is dismissed before the click event is logged and the home service is
            // told to hide the quick invite.
            ViewClickUtils.setOnClick(it) {
                this.dismiss()
                //埋点
                ServiceManager.getService(IHiido::class.java)?.sendEvent("510004", "0001", "2")
                ServiceManager.getService(IHomeService::class.java)?.hideQuickInvite()
            }

        }

        requireView().findViewById<ImageView>(R.id.iv_authClose)?.let {
            ViewClickUtils.setOnClick(it) {
                this.dismiss()
            }
        }

        // Five slots need five users. A null list or one with 0 to 4 entries switches to the
        // default image and hides the avatar row, nickname and age.
        val users = arguments?.getParcelableArrayList<VideoQuickInvitedUserInfo>("video_quick_user_info_key")
        if( users == null || users.size < 5) {
            val defaultUserIcon = requireView().findViewById<ImageView>(R.id.iv_defaultUserIcon)
            // The default image is requested at 300 × 120 dp.
            GlideUtilsKt.loadImage(defaultUserIcon, defaultIconUrl, ViewUtils.dp2px(300), ViewUtils.dp2px(120))
            defaultUserIcon?.let {
                ViewUtils.show(it)
            }

            requireView().findViewById<RelativeLayout>(R.id.iv_realUserAvatar)?.let {
                ViewUtils.hide(it)
            }
            requireView().findViewById<TextView>(R.id.tv_nickname)?.let {
                ViewUtils.hide(it)
            }
            requireView().findViewById<TextView>(R.id.tv_age)?.let {
                ViewUtils.hide(it)
            }
        } else {
            // The index picks the slot. Indexes 0 and 4 are 68 dp outer avatars at 30% alpha, 1
            // and 3 are 82 dp, and 2 is the 116 dp centre one, whose nickname and age are filled.
            // Entries past index 4 match no branch and are ignored.
            users.forEachIndexed { index, quickInvitedUserInfo ->
                when(index) {
                    0 -> {
                        val avatar1 = requireView().findViewById<CircleImageView>(R.id.riv_avatar1)
                        GlideUtilsKt.loadCircleImage(avatar1, quickInvitedUserInfo.avatar, ViewUtils.dp2px(68))
                        avatar1?.alpha = 0.3f
                    }
                    1 -> {
                        GlideUtilsKt.loadCircleImage(requireView().findViewById<CircleImageView>(R.id.riv_avatar2), quickInvitedUserInfo.avatar, ViewUtils.dp2px(82))
                    }
                    2 -> {
                        GlideUtilsKt.loadCircleImage(requireView().findViewById<CircleImageView>(R.id.riv_avatar3), quickInvitedUserInfo.avatar, ViewUtils.dp2px(116))

                        // Age is shown only together with a non-empty nickname. A null or empty
                        // nickname hides both labels, even if an age is present.
                        if(!TextUtils.isEmpty(quickInvitedUserInfo.nickname)) {
                            requireView().findViewById<TextView>(R.id.tv_nickname)?.let {
                                it.text = quickInvitedUserInfo.nickname
                            }

                            requireView().findViewById<TextView>(R.id.tv_age)?.let {
                                // The age number is followed by the 岁 suffix.
                                it.text = "${quickInvitedUserInfo.age}岁"
                            }
                        } else {
                            requireView().findViewById<TextView>(R.id.tv_nickname)?.let {
                                ViewUtils.hide(it)
                            }

                            requireView().findViewById<TextView>(R.id.tv_age)?.let {
                                ViewUtils.hide(it)
                            }
                        }


                    }
                    3 -> {
                        GlideUtilsKt.loadCircleImage(requireView().findViewById<CircleImageView>(R.id.riv_avatar4), quickInvitedUserInfo.avatar, ViewUtils.dp2px(82))
                    }
                    4 -> {
                        val avatar5 = requireView().findViewById<CircleImageView>(R.id.riv_avatar5)
                        GlideUtilsKt.loadCircleImage(avatar5, quickInvitedUserInfo.avatar, ViewUtils.dp2px(68))
                        avatar5?.alpha = 0.3f
                    }
                }
            }
        }
        // The exposure event is sent after the views are filled, on both the default path and the
        // five-user path.
        ServiceManager.getService(IHiido::class.java)?.sendEvent("510003", "0001")
    }




    /**
     * The key embeds the current uid, so each account keeps its own last-show time. The value is
     * overwritten with epoch milliseconds every time the dialog's view is created.
     */
    fun recordShowTime() {
        val key =
            String.format("video_quick_last_show_time_%s", UserUtils.getUid())// 上次显示时间
        PreferenceHelper.getInstance().putLong(key, System.currentTimeMillis())
        LogUtil.info(getLogTag(), "recordShowTime key =$key")
    }

}
