/*
 * Shows a bottom sheet of actions for one chat: pin or unpin the session, hide or unhide from the
 * user, set a remark, download chat history, room block, two report entries, a pay relation query
 * and cancel. onViewCreated reads a snapshot of state from the activity-scoped
 * ChatBusinessViewModel, uses the VIP privilege config to pick labels and hide rows, and wires
 * each row to a companion function. Those functions take the sheet itself, report an IHiido event,
 * and most dismiss the sheet before calling its private dialog helpers, the view model or another
 * service. The pay relation query runs on an IO coroutine in the sheet's lifecycleScope and
 * switches to Main for every UI change.
 */
package com.dorvarex.girgir.im.ui.dialog

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import axis.ServiceHub
import log.LogUtil
import featureswitch.VipSwitch
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.commonresource.dialog.CommonSingleDialog
import com.dorvarex.girgir.commonresource.util.ResourceUtil
import com.dorvarex.girgir.feedback.IFeedbackLogService
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.util.gone
import com.dorvarex.girgir.framework.util.isNetAvailable
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.widget.dialog.BaseBottomSheetDialog
import com.dorvarex.girgir.framework.widget.dialog.LoadingDialogUtil
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.config.VipPrivilegeSwitch
import com.dorvarex.girgir.im.data.ChatRepository
import com.dorvarex.girgir.im.impl.InvisibleManager
import com.dorvarex.girgir.im.ui.chat.ChatBusinessViewModel
import com.dorvarex.girgir.orderreview.IOrderPunish
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.profile.api.UserVipLevel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.athena.util.AppContextProvider
import tv.athena.util.NetworkUtils

class ChatControlBottomDialog : BaseBottomSheetDialog() {

    /**
     * Shared with the hosting activity and assigned in onViewCreated; it stays null before that,
     * so every use goes through a null-safe call.
     */
    private var chatViewModel: ChatBusinessViewModel? = null

    /**
     * Tag passed to LogUtil by this sheet and by the companion's download handler.
     */
    private var logTag = "ChatControlBottomDialog"
    fun getLogTag(): String {
        return logTag
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Passes attachToRoot false because the fragment attaches the returned view itself.
        return inflater.inflate(R.layout.im_dialog_chat_control_bottom_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reported each time the sheet's view is created.
        ServiceHub.getService(IHiido::class.java)?.sendEvent("511003", "0001")
        // Scoped to the activity so the sheet gets the same ChatBusinessViewModel instance as the
        // chat screen and reads its live data.
        chatViewModel = ViewModelProviders.of(requireActivity())[ChatBusinessViewModel::class.java]
        val session = chatViewModel?.sessionLiveData?.value?.session
        // Only isTop == 1 counts as pinned; any other value or a missing session reads as not
        // pinned.
        val isSessionTop = session?.isTop == 1
        // A missing view model or uid falls back to 0L.
        val isInvisible = InvisibleManager.isInvisible(chatViewModel?.uid ?: 0L)
        val vipPrivilegeSwitch = AppConfigV2.getValue(AppConfigKey.VIP_PRIVILEGE_SWITCH, VipPrivilegeSwitch::class.java)
        val msgTopSwitch = vipPrivilegeSwitch?.msgTopSwitch.isTrue()
        val invisibleSwitch = vipPrivilegeSwitch?.invisibleSwitch.isTrue()
        // Three cases: both switches off hides the whole privilege group; only one off hides just
        // that row's text and icon; an enabled row gets a label matching the current state.
        if (msgTopSwitch || invisibleSwitch) {
            if (msgTopSwitch) {
                requireView().findViewById<TextView>(R.id.tv_top_session)?.text =
                    (if (isSessionTop) AppContextHolder.resourceHelper.getString(R.string.im_cancel_top_session) else AppContextHolder.resourceHelper.getString(R.string.im_top_session))
            } else {
                requireView().findViewById<TextView>(R.id.tv_top_session)?.gone()
                requireView().findViewById<ImageView>(R.id.iv_top_session)?.gone()
            }
            if (invisibleSwitch) {
                requireView().findViewById<TextView>(R.id.tv_cancel_invisible)?.text =
                    (if (isInvisible) AppContextHolder.resourceHelper.getString(R.string.im_cancel_hide_to_user) else AppContextHolder.resourceHelper.getString(R.string.im_hide_to_user))
            } else {
                requireView().findViewById<TextView>(R.id.tv_cancel_invisible)?.gone()
                requireView().findViewById<ImageView>(R.id.iv_cancel_invisible)?.gone()
            }
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.cl_member_privilege)?.gone()
        }
        (chatViewModel?.currentUserInfo?.gender == 0).apply {
            if (!this) {
                requireView().findViewById<TextView>(R.id.tv_download_chat_history)?.gone()
            }
        }
        // The label shows the unblock text when isFlippedOn is true and the block text otherwise.
        requireView().findViewById<TextView>(R.id.tv_room_sblock)?.apply {
            text = AppContextHolder.resourceHelper.getString(// 房间拉黑
                if (chatViewModel?.isFlippedOn() == true)
                    R.string.room_sunblock
                else
                    R.string.room_sblock
            )
        }

        // The handlers receive the pin and invisible states captured above, so the action matches
        // the label the user saw even if live data changes while the sheet is open.
        requireView().findViewById<TextView>(R.id.tv_top_session)?.setOnClickListener {
            onTopSessionClick(this, isSessionTop, it)
        }

        requireView().findViewById<TextView>(R.id.tv_cancel_invisible)?.setOnClickListener {
            onHideUserClick(this, isInvisible, it)
        }

        requireView().findViewById<TextView>(R.id.tv_nickname_remark)?.setOnClickListener {
            onNicknameRemarkClick(this, it)
        }

        requireView().findViewById<TextView>(R.id.tv_download_chat_history)?.setOnClickListener {
            onDownloadHistoryClick(this, it)
        }

        requireView().findViewById<TextView>(R.id.tv_room_sblock)?.setOnClickListener {
            onRoomBlockClick(this, it)
        }

        requireView().findViewById<TextView>(R.id.tv_im_confirm_report)?.setOnClickListener {
            onConfirmReportClick(this, it)
        }

        requireView().findViewById<TextView>(R.id.tv_im_quick_report)?.setOnClickListener {
            onQuickReportClick(this, it)
        }

        requireView().findViewById<TextView>(R.id.tv_check_pay_relation).setOnClickListener {
            onCheckPayRelationClick(this,it)
        }

        requireView().findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
            onCancelClick(this, it)
        }
    }

    // region Click&Dialog
    private fun showHideUserDialog(isInvisible: Boolean) {
        // The network check comes first, so an offline user gets a toast and never reaches the VIP
        // check.
        if (!NetworkUtils.isNetworkAvailable(AppContextProvider.getAppContext())) {
            ToastUtils.showToastRes(R.string.network_error)
            return
        }
        // A user without the senior VIP level is sent to the VIP charge flow instead of a
        // confirmation dialog.
        if (!VipSwitch.isEnabled(UserVipLevel.SENIOR).isTrue()) {
            LogUtil.info(logTag, "showHideUserDialog user is not senior vip, show the tips.")
            requireActivity()?.let { activity ->
                chatViewModel?.showVipCharge(activity,"3","vip_invisible_online")
            }
            return
        }
        // A missing nickname becomes an empty string, so the prompt is still built.
        val userName = ellipsizeNickname(chatViewModel?.userLiveData?.value?.nickname ?: "")

        // The prompt follows the current state: already hidden offers to unhide, otherwise it
        // offers to hide.
        val content = if (isInvisible) {
            String.format(
                AppContextHolder.resourceHelper.getString(R.string.im_cancel_hide_user_ensure_text),
                userName
            )
        } else {
            String.format(
                AppContextHolder.resourceHelper.getString(R.string.im_hide_user_ensure_text),
                userName
            )
        }
        // Nothing is shown when the context is gone; confirming reports "0" and toggles the state,
        // cancelling only reports "1".
        context?.run {
            CommonDialog.Builder()
                .content(content)
                .cancelable(true)
                .cancelOnTouchOutside(true)
                .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                    override fun onConfirm() {
                        ServiceHub.getService(IHiido::class.java)?.sendEvent("51002", "0004", "0")
                        chatViewModel?.toggleInvisible()
                    }
                })
                .cancelListener(object : CommonDialog.Builder.OnCancelListener {
                    override fun onCancel() {
                        ServiceHub.getService(IHiido::class.java)?.sendEvent("51002", "0004", "1")
                    }
                }).build().show(this)
        }
    }

    /**
     * Names longer than nine characters keep their first nine and get "..." appended, so a
     * 12-character name becomes 9 characters plus "..."; a name of exactly nine stays whole.
     */
    private fun ellipsizeNickname(originalNickname: String): String {
        return if (originalNickname.length > 9) {
            "${originalNickname.substring(0, 9)}..."
        } else {
            originalNickname
        }
    }

    private fun showTopSessionDialog(isTopSession: Boolean) {
        // Returns without showing anything when the chat partner's info has not loaded.
        val userInfo = chatViewModel?.userLiveData?.value ?: return
        val userName = ellipsizeNickname(userInfo.nickname)
        val content = if (isTopSession) {
            String.format(
                AppContextHolder.resourceHelper.getString(R.string.im_cancel_top_session_ensure_text),
                userName
            )
        } else {
            String.format(
                AppContextHolder.resourceHelper.getString(R.string.im_top_session_ensure_text),
                userName
            )
        }

        context?.run {
            CommonDialog.Builder()
                .content(content)
                .cancelable(true)
                .cancelOnTouchOutside(true)
                .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                    override fun onConfirm() {
                        ServiceHub.getService(IHiido::class.java)?.sendEvent("51002", "0005", "0")

                        // Sends the pre-toggle pin state captured when the sheet opened, together
                        // with the partner's uid.
                        chatViewModel?.toggleTargetSessionTop(userInfo.uid, isTopSession)
                        ToastUtils.showToastRes(R.string.im_top_session_suc)
                    }
                })
                .cancelListener(object : CommonDialog.Builder.OnCancelListener {
                    override fun onCancel() {
                        ServiceHub.getService(IHiido::class.java)?.sendEvent("51002", "0005", "1")
                    }
                }).build().show(this)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    // endregion

    companion object {

        /** 置顶会话 */
        fun onTopSessionClick(dialog: ChatControlBottomDialog, isSessionTop: Boolean, v: View) {

            // Reported on every tap; the allowed branch then reports a second event whose code
            // depends on whether the session is already pinned.
            ServiceHub.getService(IHiido::class.java)?.sendEvent("511003", "0002", "1")
            dialog.dismiss()
            // Unpinning is open to anyone, but pinning requires the senior VIP level; otherwise
            // the VIP charge flow opens.
            if (isSessionTop || VipSwitch.isEnabled(UserVipLevel.SENIOR)) {
                if (isSessionTop) {
                    ServiceHub.getService(IHiido::class.java)?.sendEvent("511003", "0002", "11")
                } else {
                    ServiceHub.getService(IHiido::class.java)?.sendEvent("511003", "0002", "1")
                }
                dialog.showTopSessionDialog(isSessionTop)
            } else {
                // When the context is not an Activity, the tap ends with only the event reported.
                val activity = dialog.context as? Activity ?: return
                dialog?.chatViewModel?.showVipCharge(
                    activity,
                    "6",
                    "vip_stick_top"
                )
            }
        }

        /** 隐身 */
        fun onHideUserClick(dialog: ChatControlBottomDialog, isInvisible: Boolean, v: View) {
            // The event code depends on the current state; the network and VIP checks happen later
            // inside showHideUserDialog.
            dialog.dismiss()
            if (isInvisible) {
                ServiceHub.getService(IHiido::class.java)?.sendEvent("511003", "0002", "9")
            } else {
                ServiceHub.getService(IHiido::class.java)?.sendEvent("511003", "0002", "2")
            }
            dialog.showHideUserDialog(isInvisible)
        }

        /** 备注 */
        fun onNicknameRemarkClick(dialog: ChatControlBottomDialog, v: View) {

            ServiceHub.getService(IHiido::class.java)?.sendEvent("511003", "0002", "3")
            dialog.dismiss()
            // The remark dialog opens only when both the partner's info and a context are present.
            dialog.chatViewModel?.userLiveData?.value?.let { user ->
                dialog.context?.let { context ->
                    ServiceHub.getService(IUserService::class.java)?.showNicknameRemarkDialog(context, user.uid, "1")
                }
            }
        }

        /** 下载聊天记录 */
        fun onDownloadHistoryClick(dialog: ChatControlBottomDialog, v: View) {
            ServiceHub.getService(IHiido::class.java)?.sendEvent("511003", "0002", "4")
            dialog.dismiss()
            // The event is reported and the sheet dismissed even when offline; only the download
            // itself is skipped.
            if (!isNetAvailable()) {
                ToastUtils.showToastRes(R.string.network_error)
                return
            }
            dialog.apply {
                val userInfo = chatViewModel?.userLiveData?.value
                // Without the partner's info the failure dialog is shown on the hosting activity
                // instead.
                if (userInfo == null) {
                    LogUtil.info(logTag, "downloadChatHistory error userInfoLiveData is null")
                    activity?.let {
                        chatViewModel?.showDownloadChatHistoryFailDialog(it)
                    }
                    return
                }
                context?.let {
                    val tip = getString(R.string.download_chat_history_loading)
                    // The non-cancelable loading indicator appears before the request and nothing
                    // in this method hides it.
                    LoadingDialogUtil.showLoading(context = it, cancelable = false, tips = tip)
                }
                chatViewModel?.sendMessagesFor()
            }
        }

        /** 房间拉黑 */
        fun onRoomBlockClick(dialog: ChatControlBottomDialog, v: View) {
            // The event code follows the same isFlippedOn flag that chose the row's label.
            if (dialog?.chatViewModel?.isFlippedOn() == true) {
                ServiceHub.getService(IHiido::class.java)?.sendEvent("511003", "0002", "10")
            } else {
                ServiceHub.getService(IHiido::class.java)?.sendEvent("511003", "0002", "5")
            }
            dialog.dismiss()
            dialog?.context?.let {
                // Both block states route to the same showVipPage call.
                dialog?.chatViewModel?.showVipPage(it)
            }
        }

        /** 举报 */
        fun onConfirmReportClick(dialog: ChatControlBottomDialog, v: View) {
            ServiceHub.getService(IHiido::class.java)?.sendEvent("511003", "0002", "6")
            dialog.dismiss()
            // The context and uid are passed on as they are, even when null.
            ServiceHub.getService(IOrderPunish::class.java)?.showNewReportDialog(dialog.context, dialog.chatViewModel?.uid, 0)
        }

        /** 关系链查询 */
        fun onCheckPayRelationClick(dialog: ChatControlBottomDialog, v: View) {
            // This handler does not dismiss the sheet; the loading indicator goes on the activity
            // before the IO coroutine starts.
            LoadingDialogUtil.showLoading(dialog.requireActivity())
            dialog.lifecycleScope.launch(Dispatchers.IO) {
                // The loading was shown before the launch, so each early exit below must hide it
                // on Main before returning.
                val uid = dialog.chatViewModel?.uid ?: run {
                    hideLoadingOnMain(dialog)
                    return@launch
                }
                ServiceHub.getService(IHiido::class.java)?.sendEvent("516002", "0001", "$uid")
                // Runs on the IO dispatcher; a null result hides the loading and stops without a
                // message.
                val result = ChatRepository.queryPayRelationPriceInfo(uid)
                result ?: run {
                    hideLoadingOnMain(dialog)
                    return@launch
                }
                // UI work is posted back to the Main dispatcher through the same lifecycleScope.
                dialog.lifecycleScope.launch(Dispatchers.Main) {
                    LoadingDialogUtil.hideLoading(dialog.requireActivity())
                    // A failed result only hides the loading; no error dialog or toast follows.
                    if (result.isSuccess()) {
                        // A single-button dialog; because isDismissOnBtnClick is false, the cancel
                        // listener's dismiss call is what closes it when the button is pressed.
                        CommonSingleDialog().apply {
                            cancelText = ResourceUtil.getString(R.string.pay_relation)
                            hiddenCancelTv = true
                            gravity = 2
                            // A null info object or null infoStr shows empty content.
                            content = result.getOrNull()?.infoStr?:""
                            isDismissOnBtnClick = false
                            setCancelListener {
                                dismiss()
                            }
                        }.show(dialog.requireActivity())
                    }
                }
            }
        }

        /**
         * Used from IO coroutines, so hideLoading is posted to Main rather than called directly.
         */
        private fun hideLoadingOnMain(dialog: ChatControlBottomDialog) {
            dialog.lifecycleScope.launch(Dispatchers.Main) {
                LoadingDialogUtil.hideLoading(dialog.requireActivity())
            }
        }

        /** 快速举报 */
        fun onQuickReportClick(dialog: ChatControlBottomDialog, v: View) {
            ServiceHub.getService(IHiido::class.java)?.sendEvent("511003", "0002", "7")
            dialog.dismiss()
            // The feedback page opens only while the sheet is still attached to an activity.
            dialog.activity?.let {
                ServiceHub.getService(IFeedbackLogService::class.java)?.toFeedback(it, 0)
            }
        }

        fun onCancelClick(dialog: ChatControlBottomDialog, v: View) {
            // Reports the cancel event, then closes the sheet with no other action.
            ServiceHub.getService(IHiido::class.java)?.sendEvent("511003", "0002", "8")
            dialog.dismiss()
        }
    }
}
