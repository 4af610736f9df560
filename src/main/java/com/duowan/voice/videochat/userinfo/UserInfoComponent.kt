/*
 * A fragment that shows the other party's background image, avatar, nickname, recharge label and a
 * calling hint while a call is being set up, and removes itself once the call is live or has
 * ended. observeData subscribes to two streams: the link status from ILinkDS and the user info
 * from UserInfoViewModel. Each user info value redraws the images, nickname and label. A PRE
 * status reveals the avatar, nickname and calling text. LIVING or END removes the fragment from
 * the activity, and selfRemoved keeps END from removing it a second time after LIVING.
 */
package com.duowan.voice.videochat.userinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.lifecycleScope
import log.LogUtil
import com.dorvarex.girgir.framework.util.orZero
import com.duowan.voice.chat.base.AVChatBaseFragment
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.api.LinkStatus
import com.duowan.voice.videochat.link.ILinkDS
import com.duowan.voice.videochat.utils.isRechargeEnabled
import com.duowan.voice.videochat.utils.isValidGender
import com.girgir.proto.nano.GirgirUser.UserInfo
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.util.ViewLayoutUtils
import com.dorvarex.girgir.framework.util.dpToPx
import com.dorvarex.girgir.framework.util.hide
import com.dorvarex.girgir.framework.util.show
import kotlinx.coroutines.launch
import tv.athena.live.utils.DimensUtils

class UserInfoComponent : AVChatBaseFragment<UserInfoViewModel>() {

    override val viewModel by createViewModelLazy(UserInfoViewModel::class, { viewModelStore })

    /**
     * Set only after the LIVING branch has started the removal, so a later END knows it has
     * nothing left to remove.
     */
    private var selfRemoved = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_chat_user_info, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A pending answer takes priority over the call type; otherwise the text depends on video
     * versus audio, and audio is what the view model reports when it has no data source.
     */
    private fun updateCallingText() {
        if (viewModel.isWaitingForAnswer){
            view?.findViewById<TextView>(R.id.tv_calling)?.text = context?.getString(R.string.video_chat_wait_for_answer)
        }else{
            if (viewModel.getBusinessType().isVideo()) {
                view?.findViewById<TextView>(R.id.tv_calling)?.text = context?.getString(R.string.video_chat_takephoneconnact)
            }else{
                view?.findViewById<TextView>(R.id.tv_calling)?.text = context?.getString(R.string.audio_chat_takephoneconnact)
            }
        }
    }

    private fun showUserInfo(userInfo: UserInfo) {
        // The target size is the background view's measured size, and orZero turns a missing view
        // into 0; before layout has run, the measured size is also 0.
        GlideUtilsKt.loadRoundedImage(view?.findViewById<ImageView>(R.id.iv_background), userInfo.avatarUrl,10,8,view?.findViewById<ImageView>(R.id.iv_background)?.measuredWidth.orZero(),
            view?.findViewById<ImageView>(R.id.iv_background)?.measuredHeight.orZero()
        )
        GlideUtilsKt.loadRoundedCorners(view?.findViewById<ImageView>(R.id.iv_avatar), userInfo.avatarUrl, 80.dpToPx(), 80.dpToPx(),8)
        view?.findViewById<TextView>(R.id.tv_nickname)?.text = userInfo.remarkName
        LogUtil.info(logTag, "showChatInfoEndView rechargeStatus ${userInfo.rechargeStatus}")
        // The calling label is shown only when all three checks pass. For example, rechargeStatus
        // 1 with an invalid gender hides both labels, and so does a view model recharge status of
        // 0 when no data source exists.
        if (userInfo.rechargeStatus == 1 && isRechargeEnabled(viewModel.getRechargeStatus()) && isValidGender(userInfo.gender)) {
            view?.findViewById<ImageView>(R.id.iv_call_end_user_tag_label).hide()
            view?.findViewById<ImageView>(R.id.iv_calling_user_tag_label).show()
        } else {
            view?.findViewById<ImageView>(R.id.iv_call_end_user_tag_label).hide()
            view?.findViewById<ImageView>(R.id.iv_calling_user_tag_label).hide()
        }
    }

    override fun adjustStatusBarPadding() {
        view?.findViewById<View>(R.id.base_line)?.let {
            // Pushes the base line down by the status bar height in pixels, so the content below
            // it clears the status bar.
            ViewLayoutUtils.setTopMarginPx(it, DimensUtils.getStatusBarHeight(requireContext()).toFloat())
        }
    }

    override fun observeData() {
        // Both observers use the fragment as lifecycle owner; if either source is null, nothing is
        // observed for it.
        viewModel.getDataSource(ILinkDS::class.java)?.linkStatusLiveData?.observe(this) {
            onLinkStatusChanged(it)
        }
        viewModel.getUserInfoLiveData()?.observe(this) {
            onUserInfoChanged(it)
        }
    }

    private fun onUserInfoChanged(userInfo: UserInfo?) {
        // Null values are ignored, so the views keep whatever they showed last.
        userInfo?.run {
            showUserInfo(this)
            LogUtil.info(logTag, "setTargetUserData")
        }
    }

    private fun onLinkStatusChanged(status: LinkStatus?) {
        when(status){
            LinkStatus.PRE -> {
                showConnectedViews()
            }
            LinkStatus.LIVING -> {
                // The removal itself runs later in a coroutine, but the flag is set at once, so an
                // END that arrives first still skips a second removal.
                removeSelf()
                selfRemoved = true
            }
            LinkStatus.END -> {
                // 未经过 LIVING 直接到 END 时移除自己
                if (!selfRemoved){
                    removeSelf()
                }
            }
            else -> {}
        }
    }

    private fun showConnectedViews(){
        // The views must exist here; called without a view, the !! throws.
        view!!.findViewById<ImageView>(R.id.iv_avatar).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.tv_nickname).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.tv_calling).visibility = View.VISIBLE
        updateCallingText()
    }

    private fun removeSelf() {
        LogUtil.info(logTag, "remove self")
        // The coroutine is tied to the fragment's lifecycle. commitNowAllowingStateLoss removes
        // the fragment synchronously even after state has been saved, and any exception, including
        // one from requireActivity, is caught and logged.
        this@UserInfoComponent.lifecycleScope.launch {
            runCatching {
                requireActivity().supportFragmentManager
                    .beginTransaction()
                    .remove(this@UserInfoComponent)
                    .commitNowAllowingStateLoss()
            }.onFailure {
                LogUtil.error(logTag, "remove self", it)
            }
        }
    }
}
