/*
 * Shows a full-screen, non-cancellable prompt for an incoming chat invite and lets the user refuse
 * or accept it. newInstance writes the invite and business type into the fragment arguments, and
 * onCreate parses them back. While the view exists the dialog is subscribed to Sly, so a matching
 * VCCancelInviteEvent can close it. After the view is created the inviter's profile is fetched,
 * and only the rendering of that result binds the refuse and accept buttons. Refusing notifies the
 * video chat service and sends a conclusion message over IM, while accepting posts a
 * VCInviteDialogEvent.
 */
package com.duowan.voice.videochat.link.dialog

import android.content.Context
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import axis.ServiceHub
import app.log.LogFacade
import com.duowan.voice.videochat.R
import com.duowan.voice.videochat.api.BusinessType
import com.duowan.voice.videochat.api.IVideoChatService
import com.duowan.voice.videochat.event.VCCancelInviteEvent
import com.girgir.proto.nano.GirgirUser
import com.girgir.proto.nano.GirgirVip
import com.google.protobuf.nano.MessageNano
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.commonresource.widget.IdentifyFlagView
import com.dorvarex.girgir.framework.glide.glideUtils
import com.dorvarex.girgir.framework.glide.loadCircleImage
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.util.DateUtils
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.widget.bindClick
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.framework.widget.image.CircleImageView
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.home.event.VCInviteDialogEvent
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.profile.api.IUserService
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientInterconnect
import com.yy.spf.proto.nano.SpfImcustom
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly

class VCInviteDialog : BaseDialog() {
    /**
     * Set by setInviteInfo and then replaced in onCreate by the copy parsed from the arguments.
     */
    private lateinit var inviteUserInfo: Lpfm2ClientInterconnect.InviteUserInfo
    private lateinit var businessType: BusinessType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The invite is read back from the arguments, which outlive a recreation of the dialog
        requireArguments().let {
            // This relies on newInstance having stored both keys, and the cast on the next line
            // throws if the business type is missing.
            inviteUserInfo = Lpfm2ClientInterconnect.InviteUserInfo.parseFrom(it.getByteArray(KEY_INVITE_USER_INFO))
            businessType = it.getSerializable(KEY_BUSINESS_TYPE) as BusinessType
        }
        // Back presses and outside touches do not close the dialog. In this class only the two
        // button handlers and cancelInviteEvent call dismiss.
        isCancelable = false
        setStyle(STYLE_NORMAL, R.style.Common_Dialog_Fullscreen)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // This is paired with the unsubscribe in onDestroyView, so cancel events reach the dialog
        // only while its view exists.
        Sly.subscribe(this)
        return inflater.inflate(R.layout.dialog_vc_invite, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Sly.unsubscribe(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Until the user lookup answers, the refuse and accept buttons have no click handlers.
        loadUserInfo()
        reportDialogShow()
    }

    private fun setInviteInfo(userInfo: Lpfm2ClientInterconnect.InviteUserInfo, type: BusinessType) {
        inviteUserInfo = userInfo
        businessType = type
        // The nano proto is stored as bytes, which onCreate parses back, so the dialog can rebuild
        // the same invite if it is recreated.
        arguments = Bundle().apply {
            putByteArray(KEY_INVITE_USER_INFO, MessageNano.toByteArray(userInfo))
            putSerializable(KEY_BUSINESS_TYPE, type)
        }
    }

    private fun loadUserInfo() {
        ServiceHub.getService(IUserService::class.java)?.getUserInfo(inviteUserInfo.user.uid, object : IDataCallback<GirgirUser.UserInfo> {
            override fun onDataLoaded(result: GirgirUser.UserInfo) {
                // The answer can arrive after the dialog has gone. showUserInfo calls requireView,
                // which would throw without this check.
                if (isAdded) {
                    showUserInfo(result)
                }
            }

            override fun onDataNotAvailable(errorCode: Int, desc: String) {
                // The invite's own user data stands in, so the refuse and accept buttons are still bound
                if (isAdded) {
                    // The fallback copies only uid, nickname, avatar and gender.
                    // identificationStatus keeps 0, which hides the identity flag, and
                    // vipLevelInfo stays null, which hides the VIP icon.
                    showUserInfo(GirgirUser.UserInfo().apply {
                        uid = inviteUserInfo.user.uid
                        remarkName = inviteUserInfo.user.nickname
                        avatarUrl = inviteUserInfo.user.avatarUrl
                        gender = inviteUserInfo.user.gender
                    })
                }
            }
        })
    }

    private fun showUserInfo(userInfo: GirgirUser.UserInfo) {
        glideUtils.loadCircleImage(requireView().findViewById<CircleImageView>(R.id.iv_head), userInfo.avatarUrl)
        requireView().findViewById<TextView>(R.id.tv_nickname).text = userInfo.remarkName
        bindSexAndAge(userInfo)
        updateIdentifyFlag(userInfo.identificationStatus)
        updateVipLevel(userInfo.vipLevelInfo)
        updateTips()
        requireView().findViewById<TextView>(R.id.tv_refuse).bindClick {
            // isConnected is null when the fragment has no context, and false when there is no
            // active or connecting network.
            val isConnected = context?.let {
                val connectivityManager = it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                connectivityManager.activeNetworkInfo?.isConnectedOrConnecting ?: false
            }
            if(!BooleanUtils.isTrue(isConnected)) {
                ToastUtils.showToastRes(R.string.call_netwok_anormal)
                return@bindClick
            }
            // The refusal is sent before the stored invite is cleared.
            ServiceHub.getService(IVideoChatService::class.java)?.refuseInvite(inviteUserInfo, businessType.value)
            ServiceHub.getService(IVideoChatService::class.java)?.clearInviteInfo()
            val msg = SpfImcustom.MediaChatConclusionMsg()
            msg.conclusionTypeType = 2
            msg.text =  getString(R.string.oneim_deny)
            // A business type value of 4 gives media chat type 0, and every other value gives 1.
            msg.mediaChatType = if(businessType.value != 4) {
                1
            } else {
                0
            }
            // The message goes to the displayed user's uid, which in the fallback case is the
            // inviter's uid.
            ServiceHub.getService(IIMChatService::class.java)?.sendVideoChatMsg(userInfo.uid, msg)
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_accept).bindClick {
            val isConnected = context?.let {
                val connectivityManager = it.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                connectivityManager.activeNetworkInfo?.isConnectedOrConnecting ?: false
            }
            if(!BooleanUtils.isTrue(isConnected)) {
                ToastUtils.showToastRes(R.string.call_netwok_anormal)
                return@bindClick
            }
            // Accepting calls no service here. It posts the inviter uid, the invite's sid, true
            // and the business type value for whoever subscribes to VCInviteDialogEvent.
            dismiss()
            Sly.post(VCInviteDialogEvent(inviteUserInfo.user.uid, inviteUserInfo.sid, true, businessType.value))
        }
    }

    private fun updateIdentifyFlag(status: Int) {
        // A status of 1 turns on both flags, and any other value turns both off.
        requireView().findViewById<IdentifyFlagView>(R.id.iv_identify_flag).updateData(status == 1, status == 1)
    }

    private fun updateVipLevel(vipInfo: GirgirVip.VipLevelInfo?) {
        // Only whether VIP info is present matters here; its contents are not read.
        vipInfo?.let {
            requireView().findViewById<ImageView>(R.id.user_vip).visibility = View.VISIBLE
        } ?: let {
            requireView().findViewById<ImageView>(R.id.user_vip).visibility = View.GONE
        }
    }

    private fun updateTips() {
        // The VQM check runs first, so a type that is both new VQM video and video gets the VQM
        // text. Because view? is used, nothing happens if the view is gone.
        if(businessType.isNewVQMVideo()) {
            view?.findViewById<TextView>(R.id.tv_tips)?.text = AppContextHolder.resourceHelper.getString(R.string.video_chat_invitee_dialog_tips_vqm)
        } else if (businessType.isVideo()) {
            view?.findViewById<TextView>(R.id.tv_tips)?.text = AppContextHolder.resourceHelper.getString(R.string.video_chat_invitee_dialog_tips_video)
        } else {
            view?.findViewById<TextView>(R.id.tv_tips)?.text = AppContextHolder.resourceHelper.getString(R.string.video_chat_invitee_dialog_tips)
        }
    }

    /**
     * Called through the binder for every cancel event. It dismisses only when the event is a
     * cancel for this invite's inviter, so a cancel for uid 5 leaves a dialog showing uid 7 open.
     */
    @MessageBinding
    fun cancelInviteEvent(event: VCCancelInviteEvent) {
        LogFacade.info("VCInviteDialog", "cancelInviteEvent event:$event inviteUserInfo:$inviteUserInfo")
        if (event.isCancelInvite && event.inviteUid == inviteUserInfo.user.uid) {
            dismiss()
        }
    }

    private fun reportDialogShow() {
        // This runs on every onViewCreated, so a recreated view reports the show again.
        ServiceHub.getService(IHiido::class.java)?.sendEvent("20604", "0006", "")
    }

    private fun bindSexAndAge(userInfo: GirgirUser.UserInfo) {
        // The label shows only the age in years since the birthday, and the gender appears as the
        // icon and background below.
        requireView().findViewById<TextView>(R.id.tv_sex_and_age).text = DateUtils.yearsSince(userInfo.birthday).toString()

        // These are the neutral defaults, used for any gender value other than 0 or 1.
        var normalDrawable = R.drawable.ico_secret
        var shapeDrawable = R.drawable.shape_yellow_rad_8
        // 0 is female, 1 is male; anything else keeps the neutral style
        when(userInfo.gender) {
            0 -> {
                normalDrawable = R.drawable.ico_female
                shapeDrawable = R.drawable.shape_pink_rad_10
            }
            1 -> {
                normalDrawable = R.drawable.ico_male
                shapeDrawable = R.drawable.shape_blue_rad_8
            }
        }

        // The icon goes at the start side, before the age text.
        requireView().findViewById<TextView>(R.id.tv_sex_and_age).setCompoundDrawablesRelativeWithIntrinsicBounds(normalDrawable, 0, 0, 0)
        requireView().findViewById<TextView>(R.id.tv_sex_and_age).setBackgroundResource(shapeDrawable)
    }

    override fun getDialogName(): String {
        return "VCInviteDialog"
    }

    companion object {
        private const val KEY_INVITE_USER_INFO = "inviteUserInfo"
        private const val KEY_BUSINESS_TYPE = "businessType"

        /**
         * This is the way to build the dialog, because onCreate requires the arguments that
         * setInviteInfo writes.
         */
        fun newInstance(inviteUserInfo: Lpfm2ClientInterconnect.InviteUserInfo, businessType: BusinessType): VCInviteDialog {
            LogFacade.info("VCInviteDialog", "newInstance with $inviteUserInfo.")
            return VCInviteDialog().apply { setInviteInfo(inviteUserInfo, businessType) }
        }
    }
}
