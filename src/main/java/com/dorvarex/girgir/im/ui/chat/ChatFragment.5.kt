package com.dorvarex.girgir.im.ui.chat

import android.content.Context
import android.net.ConnectivityManager
import android.view.Gravity
import android.view.View
import androidx.lifecycle.Observer
import auth.UserSession
import axis.ServiceHub
import com.dorvarex.girgir.commonresource.mediapreview.MediaEntry
import com.dorvarex.girgir.commonresource.mediapreview.PreviewActivity
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.platform.AbsBaseFragment
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.config.VipPrivilegeSwitch
import com.dorvarex.girgir.im.data.IMDataRepository
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.entity.MsgType
import com.dorvarex.girgir.im.ui.dialog.ChatLongClickPop
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.profile.api.UserVipLevel
import com.norvino.zenlara.api.IGroupNavigationService
import com.yy.hiidostatis.defs.obj.Property
import log.LogUtil
import vip.VipLevelSwitch

//CHECK_STRING_RES_BEGIN
class ChatFragment : AbsBaseFragment() {

    private var viewModel: ChatBusinessViewModel? = null

    private lateinit var chatLongClickPop: ChatLongClickPop

    fun setItemClickListener() {
        // Tapping the empty area of the list also resets the keyboard, so it closes even when no
        // item is hit.
        rv_chat.setOnClickListener(::onResetKeyboardClick)
        adapter.setOnItemClickListener { adapter, _, position ->
            LogUtil.info(TAG, "setOnItemClickListener() position: $position")
            keyboard?.reset()
            // Only a user-card item opens the chat partner's profile. A missing targetUid falls
            // back to 0.
            if (adapter.getItemViewType(position) == MsgType.USERCARD.ordinal) {
                ServiceHub.getService(IUserService::class.java)?.toProfile(
                    viewModel?.targetUid ?: 0L, fromSource = "3"
                )
                ServiceHub.getService(IHiido::class.java)?.sendEvent(
                    "20603", "0036",
                    ServiceHub.getService(IUserService::class.java)?.currentUserInfo?.gender?.toString() ?: "", viewModel?.userLiveData?.value?.gender.toString(), viewModel?.targetUid.toString()
                )
            }
        }

        adapter.setOnItemChildClickListener { adapter, view, position ->
            LogUtil.info(TAG, "setOnItemChildClickListener() view: $view, position: $position")
            when (view.id) {
                R.id.iv_thumbnail -> {
                    val property = Property()
                    property.putString(
                        "key2",
                        ServiceHub.getService(IUserService::class.java)
                            ?.currentUserInfo?.gender.toString()
                    )
                    ServiceHub.getService(IHiido::class.java)?.sendEvent("20603", "0013", property)

                    val msg = (adapter.getData(position) as MsgWithUser).msg
                    if (msg.msgType == MsgType.VIDEO) {
                        // A paid video that still shows its paid flag goes to payment instead. The
                        // preview opens only once the flag is cleared.
                        msg.paidVideoRecordData?.let {
                            if (it.needShowVideoPaidFlag) {
                                viewModel?.payForVideoImMsg(msg, VideoPayCallback(this))
                                return@setOnItemChildClickListener
                            }
                        }

                        // The play event is sent only for videos from the other side. A
                        // current-user gender of 1 is reported as "1"; any other value, including
                        // unknown, is reported as "2".
                        if (msg.senderUid != UserSession.getUid()) {
                            val isCallfromMan = ServiceHub.getService(IUserService::class.java)
                                ?.currentUserInfo?.gender == 1
                            ServiceHub.getService(IHiido::class.java)?.sendEvent(
                                "54001", "0005",
                                if (isCallfromMan) "1" else "2",
                                "${msg.senderUid}",
                                "3"
                            )
                        }

                        LogUtil.info(TAG, "playVideo paid msgUUid:${msg.uuid}")
                        val media: MutableList<MediaEntry> = ArrayList()
                        val coverUrl = msg.videoInfo?.coverUrl ?: ""
                        val coverThumbUrl = msg.videoInfo?.coverThumbUrl ?: ""
                        val videoUrl = msg.videoInfo?.videoUrl ?: ""
                        // The preview gets a one-entry list opened at index 0. Missing URLs become
                        // empty strings rather than null.
                        media.add(MediaEntry(1, coverThumbUrl, videoUrl, coverUrl))
                        PreviewActivity.open(requireActivity(), media, 0)
                    }
                }
                R.id.portraitImageView -> {
                    // The position can be outside the current data, for example -1 or stale after
                    // the list changed. Without this range check, getData could fail.
                    if (position < 0 || position >= adapter.itemCount)
                        return@setOnItemChildClickListener
                    val msg = (adapter.getData(position) as MsgWithUser)
                    // Senders with userType 2 have no profile page to open. The same users are
                    // also excluded from reporting below.
                    if (msg.user?.userType == 2) {
                        return@setOnItemChildClickListener
                    }
                    ServiceHub.getService(IUserService::class.java)?.toProfile(
                        msg.msg.senderUid, fromSource = "3",
                        context = requireActivity()
                    )
                }
                R.id.tv_sweet_kiss -> {
                    // Sweet kiss, gift and router actions all go through the follow check first.
                    // The actual action runs in the callback.
                    viewModel?.checkFollowBeforeAction(
                        context, true, SweetKissCallback(this)
                    )
                }
                R.id.tv_send_gift -> {
                    viewModel?.checkFollowBeforeAction(
                        context, true, SendGiftCallback(position, adapter, this)
                    )
                }
                R.id.tv_open_router -> {
                    viewModel?.checkFollowBeforeAction(
                        context, true, OpenRouterCallback(this)
                    )
                }
                R.id.tvTips -> {
                    if (position < 0 || position >= adapter.itemCount)
                        return@setOnItemChildClickListener
                    val msg = (adapter.getData(position) as MsgWithUser)
                    if (msg.msg.msgType == MsgType.SYSTEM_MSG) {
                        showVipCharge("2")
                    }
                }
                R.id.ll_resend_msg -> {
                    if (position < 0 || position >= adapter.itemCount)
                        return@setOnItemChildClickListener
                    // This local copy is read once, because the fragment's context becomes null
                    // after detaching. The null branch covers that case.
                    val context = context
                    if (context == null) {
                        LogUtil.info(TAG, "context is null")
                        return@setOnItemChildClickListener
                    }
                    val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE)
                            as ConnectivityManager
                    val networkInfo = connMgr.activeNetworkInfo
                    // No active network counts as disconnected, so the resend is refused before
                    // reaching the view model.
                    val isNetWorkConnected = networkInfo?.isConnectedOrConnecting ?: false
                    if (!BooleanUtils.isTrue(isNetWorkConnected)) {
                        ToastUtils.showToastRes(com.dorvarex.girgir.framework.R.string.network_error)
                        LogUtil.info(TAG, "ll_resend_msg network_error")
                        return@setOnItemChildClickListener
                    }
                    viewModel?.checkBeforeResendMsg(
                        this.context, callback = ResendCallback(adapter, position, this, view)
                    )
                }
                R.id.cl_groupchat_root -> {
                    if (position < 0 || position >= adapter.itemCount)
                        return@setOnItemChildClickListener
                    val item = adapter.getData(position) as MsgWithUser
                    if (item.msg.msgType == MsgType.FAMILY_INVITE) {
                        val groupChatMsgInfo = item.msg.groupChatMsgInfo
                        if (groupChatMsgInfo != null) {
                            ServiceHub.getService(IGroupNavigationService::class.java)?.toGroupDetailActivity(
                                requireContext(),
                                groupChatMsgInfo.groupId,
                                groupChatMsgInfo.groupInviterUid
                            )
                        }
                    }
                }
                else -> {
                }
            }
        }

        adapter.setOnItemLongClickListener { adapter, view, position ->
            if (view.id == R.id.contentFrameLayout && position >= 0
                && position < adapter.itemCount
            ) {
                if (getContext() == null) {
                    LogUtil.info(TAG, "context is null")
                    return@setOnItemLongClickListener
                }
                val msgWithUser = adapter.getData(position) as MsgWithUser
                val msgType = msgWithUser.msg?.msgType ?: MsgType.UNKNOWN
                // Photo-text messages get no long-click menu at all.
                if (msgType == MsgType.PHOTO_TEXT) {
                    return@setOnItemLongClickListener
                }
                LogUtil.info(TAG, "longClick item: $position uuid:${msgWithUser.msg?.uuid}")
                // The menu is built only after the current user's info has loaded. That info
                // decides reporting.
                viewModel?.currentUserInfo?.let {
                    // Withdraw needs all three: own message, sent less than 300000 ms (5 minutes)
                    // ago by server time, and a type in canWithdrawTypeArray. Example: inserted at
                    // 1000000, now 1250000 gives 250000 < 300000, so it is allowed.
                    var canWithDraw =
                        msgWithUser.msg.senderUid == UserSession.getUid() && ServiceHub.getService(
                            IUserService::class.java
                        )!!.nowTime - msgWithUser.msg.insertTime < 300000L && IMDataRepository.canWithdrawTypeArray.contains(
                            msgWithUser.msg.msgType
                        )
                    if (canWithDraw) {
                        // Even when the message qualifies, the VIP privilege switch can veto
                        // withdraw. A missing config turns it off.
                        val vipPrivileges = AppConfigV2.getValue(AppConfigKey.VIP_PRIVILEGE_SWITCH, VipPrivilegeSwitch::class.java)
                        canWithDraw = vipPrivileges?.msgWithdrawSwitch ?: false
                    }
                    val canCopy = VipLevelSwitch.isEnabled(UserVipLevel.SENIOR)
                    // Reporting is offered only for messages the current user received.
                    val canReport = (it.uid == msgWithUser.msg.recieveUid) && (msgWithUser.user?.userType != 2)
                    chatLongClickPop = ChatLongClickPop(requireContext(), false, canWithDraw, canCopy, canReport,
                        object : ChatLongClickPop.OnCopyListener {
                            override fun onCopy() {
                                // Images copy from the local file when one exists, otherwise from
                                // the full URL. A blank full URL falls back to the thumbnail. Any
                                // other type copies its text body.
                                if (msgType == MsgType.IMAGE) {
                                    val localImageItem =
                                        msgWithUser.msgExtraWithLocalImage?.localImageItem
                                    if (localImageItem != null) {
                                        LocalImageUtil.CopyImage(
                                            view.context,
                                            localImageItem,
                                            Const.getImgUrl(msgWithUser.msg.imgUrl, 0, 0)
                                        )
                                        ToastUtils.s(R.string.im_imge_does_not_support_copying)
                                    } else {
                                        var imgUrl = msgWithUser.msg.imgUrl
                                        if (imgUrl.isNullOrBlank()) {
                                            imgUrl = msgWithUser.msg.imgThumbUrl
                                        }
                                        LocalImageUtil.CopyImage(view.context, null, imgUrl)
                                        ToastUtils.s(R.string.im_imge_does_not_support_copying)
                                    }
                                } else {
                                    LocalImageUtil.CopyImage(view.context, null, msgWithUser.msg.msg)
                                }
                            }
                        },
                        object : ChatLongClickPop.OnCopyListener {
                            override fun onCopy() {
                                viewModel?.sendMsgSecretly(msgWithUser.msg)
                            }
                        },
                        object : ChatLongClickPop.OnCopyListener {
                            override fun onCopy() {
                                // forbidden user
                                if (!VipLevelSwitch.isEnabled(UserVipLevel.SENIOR)) {
                                    ForbiddenUserDialog().show(
                                        requireActivity().supportFragmentManager,
                                        "ForbiddenUserDialog"
                                    )
                                    return
                                }

                                viewModel?.currentUserInfo?.let {
                                    IManager.UserManager.report(
                                            UserSession.getUid(),
                                            it.uid,
                                            msgWithUser.msg.msgType.getValue(),
                                            msgWithUser.msg.msg
                                        )
                                    ToastUtils.s(R.string.im_report_successfully)
                                }
                            }
                        },
                        object : ChatLongClickPop.OnCopyListener {
                            override fun onCopy() {
                                // withdraw msg
                                if (msgWithUser.msg.senderUid != UserSession.getUid()) {
                                    ToastUtils.s(R.string.im_systemmsg_cannot_withdraw)
                                    return
                                }
                                // The result is observed with this fragment as owner, so the
                                // callback stops once the fragment is destroyed. On success the
                                // local record is also marked withdrawn.
                                viewModel?.withdrawMsg(msgWithUser)?.observe(
                                    this@ChatFragment, Observer { result ->
                                        if (result is IResult.Success) {
                                            viewModel?.updateMsgWithdraw(msgWithUser.msg)
                                                ?.observe(
                                                    this@ChatFragment
                                                ) { }
                                            LogUtil.info(TAG, "withdrawMsg.Success uuid:${msgWithUser.msg.uuid}")
                                        } else {
                                            ToastUtils.s(R.string.im_network_can_not_withdraw)
                                            LogUtil.info(TAG, "withdrawMsg.Fail uuid:${msgWithUser.msg?.uuid}")
                                        }
                                    })
                                // This toast shows right away, before the withdraw result arrives.
                                ToastUtils.s(R.string.im_withdrawing)
                            }
                        })

                    if (!chatLongClickPop.isShowing) {
                        // Layout is forced left-to-right so the menu buttons keep the same order
                        // in right-to-left locales.
                        chatLongClickPop.contentView.layoutDirection = View.LAYOUT_DIRECTION_LTR
                        // This must run before the offsets below, because they read the content
                        // view's measured size.
                        chatLongClickPop.showMeasure()
                        // Centers the menu horizontally over the item. Example: a 400 px item and
                        // a 200 px menu give an offset of 100.
                        val xOffset = (view.width - chatLongClickPop.contentView.measuredWidth) / 2
                        // showAsDropDown places the menu below the anchor, so this negative offset
                        // lifts it above the item with a 4 dp gap. Example: a 120 px menu, a 300
                        // px item and 12 px for 4 dp give -432.
                        val yOffset =
                            -((chatLongClickPop.contentView.measuredHeight + view.height + ScreenUtils.dpToPx(4f)))
                        LogUtil.info(TAG, "chatLongClickPop showAsDropDown")
                        chatLongClickPop
                            .showAsDropDown(view, xOffset, yOffset, Gravity.CENTER)
                    }
                }
            }
        }
    }

    fun setHideOnlineStatusVisible(visible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden icon takes no space in the layout.
        iv_user_hide_online_status.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
//CHECK_STRING_RES_END
