/*
 * Connects the IM data layer to the ChatService obtained from HMR, in both directions. On
 * construction it subscribes to Sly events and registers a message listener. That listener turns
 * incoming and revoked SDK messages into Msg objects and passes them to the MsgCallback given in
 * the constructor. Outgoing messages go through sendMsg, which builds an SDK Message and commits
 * it on an IO coroutine. On failure, processError maps the error code to a toast, dialog, charge
 * flow, event or log line. User lookups suspend on callback-based IUserService calls, and many
 * storage-related members of IMDataSource hold no logic of their own.
 */
package com.dorvarex.girgir.im.data.remote

import android.app.Activity
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.paging.PagingData
import androidx.paging.PagingSource
import app.axis.ServiceHub.AxisServices
import chat.ChatRoomMember
import app.log.LogFacade
import auth.IdGenerator
import com.dorvarex.girgir.certification.api.ICertificationService
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.commonresource.dialog.CommonSingleDialog
import com.dorvarex.girgir.commonresource.util.ResourceUtil
import com.dorvarex.girgir.caldetor.api.ICaldeTorService
import com.dorvarex.girgir.feedback.IFeedbackLogService
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.appconfig.bean.PartnerConfig
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.util.JsonUtils
import com.dorvarex.girgir.framework.util.ResourceHelper
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.hiido.api.IReportCode
import com.dorvarex.girgir.hiido.api.ReportCodeURI
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.im.data.ChatRepository
import com.dorvarex.girgir.im.data.IMDataSource
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.db.relation.SessionWithMsg
import com.dorvarex.girgir.im.data.db.relation.SessionWithUsers
import com.dorvarex.girgir.im.data.entity.HummerCensorReason
import com.dorvarex.girgir.im.data.entity.InvisibleRecord
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgStatus
import com.dorvarex.girgir.im.data.entity.MsgType
import com.dorvarex.girgir.im.data.entity.NoChatCardToastBean
import com.dorvarex.girgir.im.data.entity.OnlineNotice
import com.dorvarex.girgir.im.data.entity.Session
import com.dorvarex.girgir.im.data.entity.User
import com.dorvarex.girgir.im.data.event.ChatCardEmptyEvent
import com.dorvarex.girgir.im.data.event.HideKeyBoardEvent
import com.dorvarex.girgir.im.data.task.RoomMsgStatusTask
import com.dorvarex.girgir.im.event.ShowGiftBarEvent
import com.dorvarex.girgir.im.ui.chat.ChatActivity
import com.dorvarex.girgir.im.ui.dialog.ChatFemaleAuthDialog
import com.dorvarex.girgir.im.ui.unresponsechecktimer.UserResponseCheckTimer
import com.dorvarex.girgir.personal.api.IPersonalService
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenue.api.charge.ChargeSource
import com.dorvarex.girgir.revenue.api.charge.IPayDiffService
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.schemalaunch.IUriService
import com.dorvarex.girgir.webview.api.IWebViewService
import com.syroren.im.Error
import com.syroren.im.HMR
import com.syroren.im.channel.model.ChannelId
import com.syroren.im.model.chat.Message
import com.syroren.im.model.chat.states.Failed
import com.syroren.im.model.chat.store.MessageStoreStrategy
import com.syroren.im.service.ChatService
import com.lorranex.turnover.pay.base.IPayCallback
import com.lorranex.turnover.pay.base.bean.PayCallBackBean
import com.lorranex.turnover.pay.base.bean.PurchaseStatus
import com.yy.spf.proto.nano.SpfImcustom
import app.biz.BizPack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import login.LogoutEvent
import org.json.JSONObject
import switches.FeatureSwitch
import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.Sly
import tv.athena.core.sly.SlyBridge
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref

/**
 * msgCallback is a var and the listener reads it each time a message arrives, so a reassigned
 * callback takes effect for later messages without registering a new listener.
 */
class IMRemoteDataSource(var msgCallback: MsgCallback) : IMDataSource {

    val TAG = "IMRemoteDataSource"

    /**
     * Runs once per instance: the Sly subscription is what lets onLogoutEvent receive LogoutEvent,
     * and constructing a second instance adds a second listener to the same ChatService.
     */
    init {
        Sly.subscribe(this)
        LogFacade.info(TAG, "IMRemoteDataSource init")
        HMR.getService(ChatService::class.java)
            .addMessageListener(
                null,
                object : ChatService.MessageListener {
                    override fun afterReceivingMessage(message: Message) {
                        LogFacade.info(TAG, "afterReceivingMessage " + message + " sender" + message.sender + " recieve" + message.receiver)
                        // A message with no receiver cannot be routed, so it is logged and dropped
                        // before any conversion is attempted.
                        if (message.receiver == null) {
                            LogFacade.info(TAG, "message.receiver must not be null")
                            return
                        }
                        // 小队频道的消息按发给自己处理
                        if (message.receiver is ChannelId && (message.receiver as ChannelId).channelName == "teamMsgChannel") {
                            // The receiver is rewritten in place on the SDK Message itself, so
                            // later users of the same Message object see the ChatRoomMember rather
                            // than the channel.
                            message.receiver =
                                ChatRoomMember(IdGenerator.nextId())
                        }
                        // Only ChatRoomMember receivers whose id equals IdGenerator.nextId() go
                        // on; other receivers, such as channels with any other name, are ignored
                        // without a log line.
                        if (message.receiver is ChatRoomMember && message.receiver.id == IdGenerator.nextId()) {
                            // The false flag is passed unchanged to
                            // MsgConvert.convertMessageToMsg, here and for revokes; a null result
                            // drops the message silently.
                            val msg = MsgConvert.convertMessageToMsg(
                                message,
                                false
                            )
                            // onReceivingMessage, not the listener, decides how the converted Msg
                            // reaches msgCallback.
                            msg?.run {
                                onReceivingMessage(this, message)
                            }
                        }
                    }

                    // The remaining hooks have empty bodies; only received and revoked messages
                    // are forwarded from the SDK listener.
                    override fun beforeReceivingMessage(message: Message) {
                    }

                    override fun beforeSendingMessage(message: Message) {
                    }

                    override fun afterSendingMessage(message: Message) {
                    }

                    override fun onRevokeMessage(message: Message) {
                        LogFacade.info(TAG, "onRevokeMessage " + message + " sender" + message.sender + " recieve" + message.receiver)
                        if (message.receiver == null) {
                            LogFacade.info(TAG, "message.receiver must not be null")
                            return
                        }
                        if (message.receiver is ChannelId && (message.receiver as ChannelId).channelName == "teamMsgChannel") {
                            message.receiver =
                                ChatRoomMember(IdGenerator.nextId())
                        }
                        // Unlike the receiving path, a revoke is accepted for any ChatRoomMember
                        // receiver, without comparing its id with the current user.
                        if (message.receiver is ChatRoomMember) {
                            val msg = MsgConvert.convertMessageToMsg(
                                message,
                                false
                            )
                            if (msg != null) {
                                // The converted Msg gets a fresh StatusChangeMsg of type
                                // CHANGE_WITHDRAW whose changeMsgUuid is the message's own uuid;
                                // true is passed as isFromHummer together with the raw Message.
                                msg.statusChange =
                                    SpfImcustom.StatusChangeMsg()
                                msg.statusChange?.changeType = RoomMsgStatusTask.CHANGE_WITHDRAW
                                msg.statusChange?.changeMsgUuid = msg.uuid
                                msgCallback.onRevokeMsg(
                                    msg,
                                    true,
                                    message
                                )
                            }
                        }
                    }

                    override fun onMessageModified(message: Message) {
                    }

                    override fun onReceiptMessageReceived(message: Message) {
                    }

                    override fun onDeleteMessage(message: Message) {
                    }
                }
            )
    }

    /**
     * Bridges the callback API to a coroutine: GetUserCallback is handed cont and resumes it with
     * the lookup result; the type and the trailing 2 go to getUserInfo unchanged.
     */
    override suspend fun getUser(uid: Long, type: IUserService.DataType): User? {
        return suspendCoroutine { cont ->
            AxisServices.getService(IUserService::class.java)
                ?.getUserInfo(uid, GetUserCallback(cont), type, 2)
        }
    }

    override suspend fun getUsers(
        uids: List<Long>,
        type: IUserService.DataType
    ): List<User>? {
        // An empty uid list resumes with null at once without calling the service; otherwise the
        // ids go as a LongArray to getUserInfos and GetUsersCallback resumes cont.
        return suspendCoroutine { cont ->
            if (BooleanUtils.isTrue(uids?.isEmpty())) {
                cont.resume(null)
            } else {
                AxisServices.getService(IUserService::class.java)
                    ?.getUserInfos(uids.toLongArray(), GetUsersCallback(cont), type)
            }
        }
    }

    /**
     * Suspends until ChatRepository.getFlippedChats calls FlippedSessionListLambda, which holds
     * cont and resumes it with the session list.
     */
    override suspend fun getFlippedSessionList(): List<Session> {
        return suspendCoroutine { cont ->
            ChatRepository.getFlippedChats(FlippedSessionListLambda(cont))
        }
    }

    /**
     * Has an empty body; sessions passed here are not stored by this source.
     */
    override fun deleteSession(vararg session: Session) {
    }

    override fun insertSession(vararg session: Session) {
    }

    /**
     * Returns a new empty list whatever the update time and limit are.
     */
    override fun getUnreadSessionListWithUsers(
        lastUpdateTime: Long,
        limitNum: Int
    ): List<SessionWithUsers> {
        return ArrayList()
    }

    /**
     * Stores nothing and returns no row ids, so the result size does not match msgs.
     */
    override fun insertMsgs(msgs: List<Msg>): List<Long> {
        return emptyList()
    }

    override fun deleteMsg(vararg msgs: Msg) {
    }

    /**
     * Returns an empty array for every combination of sender, session, status and types.
     */
    override fun getMsgsByStatus(
        senderUid: Long,
        sessionUid: Long,
        status: MsgStatus,
        senderLastMsgTimeStamp: Long,
        msgTypes: List<String>
    ): Array<Msg> {
        return emptyArray()
    }

    override fun getAvailableLastMsg(uid: Long, msgTypes: List<String>): List<Msg> {
        return emptyList()
    }

    /**
     * Reads partnerApplyUrl from the PARTNER_CONFIG app config; a missing config or empty URL does
     * nothing, and the web view opens only when a non-destroyed FragmentActivity is on top.
     */
    private fun jumpToParterPage() {
        var partnerUrl: String = AppConfigV2.getValue(
            AppConfigKey.PARTNER_CONFIG,
            PartnerConfig::class.java
        )?.partnerApplyUrl ?: ""

        if (!TextUtils.isEmpty(partnerUrl)) {
            AppManager.getNotDestroyedTopFragmentActivity()?.also {
                AxisServices.getService(IWebViewService::class.java)
                    ?.openWebView(it, partnerUrl)
            }
        }
    }

    /**
     * Receives every Msg the listener converted for the current user, together with the raw SDK
     * Message it came from.
     */
    private fun onReceivingMessage(msg: Msg, message: Message?) {
        // 渠道常量比较，只有 honeylove 渠道单独处理聊天记录消息
        if ("tcqianshou" == "honeylove" && msg.msgType == MsgType.CHAT_RECORD) {
            onReceivingChatRecordMMA(msg)
            LogFacade.info(TAG, "commit message onReceivingMessage honeylove")
            message?.commit()
            return
        }
        // isFromHummer is true here, and the raw Message is passed so the callback can act on the
        // SDK object.
        msgCallback.onNewMsg(msg, true, message)
    }

    /**
     * Called from sendMsg's IO coroutine after a failed commit. A feedback BizPack is recorded
     * first, with a null err becoming code 0 and an empty desc, then the code is reported, then
     * exactly one branch below reacts, tested in order. The closing error log runs for every code
     * except where the 300010 and 30022 branches return early. Being suspend, it switches to IO or
     * Main only inside a few branches.
     */
    suspend fun processError(err: Error?, message: Message, msg: Msg?) {
        AxisServices.getService(IFeedbackLogService::class.java)
            ?.addExtendFeedbackPack(
                BizPack(
                    BizPack.Keys.sendMsg,
                    err?.code ?: 0,
                    err?.desc ?: ""
                )
            )
        // A null err skips the report; otherwise the numeric code goes as a string under IM_SEND,
        // the same URI reportIMSendSuccess uses with 1000.
        err?.run {
            reportIMSendFailed(this.code.toString())
        }
        // These six codes share the network-error toast; 1005 additionally asks IIMChatService to
        // refresh its token before the toast.
        if (err?.code == 1004 || err?.code == 1005 || err?.code == 1006 ||
            err?.code == 1002 || err?.code == 1010 || err?.code == 1007) {
            if (err?.code == 1005) {
                val chatService = AxisServices.getService(IIMChatService::class.java)
                chatService?.refreshToken()
            }
            ToastUtils.showShortToast(ResourceUtil.getString(R.string.udb_network_error))
        } else if (err?.code == 3003) {
            ToastUtils.showShortToast(ResourceUtil.getString(R.string.im_regular_report_im_sensitive))
        } else if (err?.code == 3007) {
            LogFacade.info(TAG, "processError extraInfo ${err?.extraInfo}")
            // For 3007 the toast text, toast id and button come from the HummerCensorReason JSON
            // in extraInfo; toastSetting is parsed inside runCatching, so malformed JSON just
            // leaves btnText and btnUrl empty.
            var reason: String =
                err?.extraInfo?.get("HummerCensorReason") ?: ""
            var toastText = ""
            var btnText = ""
            var btnUrl = ""
            var toastId = 0
            if (reason.isNotEmpty()) {
                val hummerCensorReason =
                    JsonUtils.fromJson(
                        reason,
                        HummerCensorReason::class.java
                    )!!
                LogFacade.info(
                    TAG,
                    "HummerCensorReason $hummerCensorReason"
                )
                toastText = hummerCensorReason.toast ?: ""
                toastId = hummerCensorReason.toastId
                val toastSetting = hummerCensorReason.toastSetting
                val json = toastSetting?.let {
                    runCatching {
                        JSONObject(it)
                    }.getOrNull()
                }
                btnText = json?.optString("btnText") ?: ""
                btnUrl = json?.optString("btnUrl") ?: ""
            }
            // Without server text, the local sensitive-content string is shown with a confirm
            // button and no link, whatever toastSetting held.
            if (toastText.isEmpty()) {
                toastText =
                    ResourceUtil.getString(R.string.im_regular_report_im_sensitive)
                btnText = ResourceUtil.getString(R.string.confirm)
                btnUrl = ""
            }
            // Server text with no button gets one chosen locally. Example: text containing the
            // find-intimate-friend phrase and no toastSetting gets the jump button with
            // IUriService.imValue as the link; any other text gets a plain confirm with an empty
            // link.
            if (btnText.isEmpty() && btnUrl.isEmpty()) {
                if (toastText.contains(
                        ResourceUtil.getString(R.string.im_error_find_intimate_friend)
                    )
                ) {
                    btnText =
                        ResourceUtil.getString(R.string.im_error_find_intimate_friend_jump)
                    btnUrl = AxisServices.getService(IUriService::class.java)?.imValue
                        ?: ""
                } else {
                    btnText = ResourceUtil.getString(R.string.confirm)
                    btnUrl = ""
                }
            }
            sayHelloError(toastText, btnText, btnUrl, toastId)
        } else if (err?.code == 10001) {
            // 10001 only logs the receiver id on the IO dispatcher; nothing is shown.
            withContext(Dispatchers.IO) {
                LogFacade.info(TAG, "processError 10001 receiver:${message.receiver?.id}")
            }
        } else if (err?.code == 30025 || err?.code == 30026) {
            withContext(Dispatchers.IO) {
                LogFacade.info(TAG, "processError ${err?.code} receiver:${message.receiver?.id}")
            }
        } else if (err?.code == 30001 || err?.code == 10009 || err?.code == 10003) {
            withContext(Dispatchers.IO) {
                LogFacade.info(TAG, "processError ${err?.code} receiver:${message.receiver?.id}")
            }
            // Besides the log, these three codes dispatch ShowGiftBarEvent with the argument 1
            // through SlyBridge.
            SlyBridge.dispatch(ShowGiftBarEvent("1"))
        } else if (err?.code == 30002) {
            ToastUtils.showShortToast(ResourceUtil.getString(R.string.im_send_message_daylimit_fail))
        } else if (err?.code == 30003 || err?.code == 30019 || err?.code == 30020) {
            // 余额不足，拉起充值
            AxisServices.getService(IHiido::class.java)?.sendEvent("52001", "0001", "6")
            // Opens the charge dialog on the top activity for the failed message's receiver with
            // source IMSENDFAIL, then posts HideKeyBoardEvent.
            AxisServices.getService(IPayUIService::class.java)?.showChargeDialog(
                AppManager.getTopActivity(),
                targetUid = message.receiver.id,
                paySource = IPaySource.IMSENDFAIL
            )
            Sly.post(HideKeyBoardEvent())
        } else if (err?.code == 30004) {
            // The dialog origin comes from the top activity's class name compared as a string; any
            // unlisted name falls back to HOME, and with no top activity nothing is shown.
            AppManager.getTopActivity()?.also { activity ->
                val dialogFrom = when (AppManager.getTopActivityName()) {
                    "com.dorvarex.girgir.home.MainActivity" -> ICaldeTorService.DialogFrom.HOME
                    "com.dorvarex.girgir.profile.ProfileActivity" -> ICaldeTorService.DialogFrom.PROFILE
                    "com.dorvarex.girgir.im.biz.ui.chat.ChatActivity" -> ICaldeTorService.DialogFrom.IM
                    else -> ICaldeTorService.DialogFrom.HOME
                }
                AxisServices.getService(ICaldeTorService::class.java)
                    ?.showCaldeTorDialog(activity, dialogFrom)
                Sly.post(HideKeyBoardEvent())
            }
        } else if (err?.code == 30027) {
            // The noChatCardToast JSON becomes a NoChatCardToastBean; if parsing yields null only
            // err.desc is toasted, otherwise ChatCardEmptyEvent is posted with the failed Msg,
            // which is skipped when msg is null.
            val toast = err.extraInfo["noChatCardToast"]
            LogFacade.info(TAG, "processError noChatCardToast:$toast")
            val card = JsonUtils.fromJson(toast, NoChatCardToastBean::class.java)
            if (card == null) {
                ToastUtils.showShortToast(err.desc)
            } else {
                msg?.let { Sly.post(ChatCardEmptyEvent(it, err?.desc, card)) }
            }
        } else if (err?.code == 30006) {
            ToastUtils.showShortToast(err?.desc)
        } else if (err?.code == 30008) {
            ToastUtils.showShortToast(err?.desc)
        } else if (err?.code == 30009) {
            // The count is queried on IO; back on Main its flag picks the dialog's text and button.
            withContext(Dispatchers.IO) {
                val hasNum = ChatRepository.queryHasStrikeUpV3Num()

                withContext(Dispatchers.Main) {
                    LogFacade.info(TAG, "processError 30009 hasStrikeUpV3Num:$hasNum")
                    showProcessErrorDialog(Ref.BooleanRef().apply { element = hasNum })
                }
            }
        } else if (err?.code == 2001) {
            ToastUtils.showShortToast(err?.desc)
        } else if (err?.code == 2006) {
            LogFacade.info(TAG, "err 2006 desc:${err?.desc}")
            val desc = ResourceUtil.getString(R.string.anti_garbage_frequently_tips)
            val confirm = ResourceUtil.getString(R.string.confirm)
            // 2006 ignores the server desc apart from logging it and shows a single-button dialog
            // on the top activity with local text.
            CommonDialog.Builder()
                .content(desc)
                .hideCancel(true)
                .confirmText(confirm)
                .build()
                .show(AppManager.getTopActivity())
        } else if (err?.code == 2007) {
            // handled is captured by both listeners and read only in the dismiss log, recording
            // whether a button was pressed before the dialog closed.
            var handled = false
            // This local message shadows the parameter inside the branch; the closing log below
            // still uses the parameter.
            val message = ResourceUtil.getString(R.string.anti_garbage_frequently_tips1)
            val confirm = ResourceUtil.getString(R.string.anti_garbage_frequently_bindphone)
            val cancel = ResourceUtil.getString(R.string.feedback_authenticity)
            CommonDialog.Builder()
                .content(message)
                .confirmText(confirm)
                .cancel(cancel)
                .cancelListener {
                    handled = true
                }
                .confirmListener {
                    handled = true
                }
                .dismissCallback {
                    LogFacade.info("IMRemoteDataSource", "anti garbage dialog dismiss, handled:$handled")
                }
                .build().show(AppManager.getTopActivity())
        } else if (err?.code == 2008) {
            var handled = false
            val message = ResourceUtil.getString(R.string.anti_garbage_certification)
            val confirm = ResourceUtil.getString(R.string.start_live_goto_certification)
            CommonDialog.Builder()
                .content(message)
                .confirmText(confirm)
                .hideCancel(true)
                .confirmListener {
                    // Certification starts on whichever activity is on top at click time, not the
                    // one the dialog was shown on.
                    handled = true
                    AppManager.getTopActivity()?.also { activity ->
                        AxisServices.getService(ICertificationService::class.java)
                            ?.startCertification(activity)
                    }
                }
                .dismissCallback {
                    LogFacade.info("IMRemoteDataSource", "certification dialog dismiss, handled:$handled")
                }
                .build().show(AppManager.getTopActivity())
        } else if (err?.code == 300010) {
            // An empty desc falls back to the generic failure toast and returns, which also skips
            // the closing error log; otherwise UserResponseCheckTimer.delayDismiss receives the
            // text.
            val errorMsg = err?.desc ?: ""
            if (TextUtils.isEmpty(errorMsg)) {
                ToastUtils.showShortToast(ResourceUtil.getString(R.string.im_send_message_fail))
                return
            }
            UserResponseCheckTimer.delayDismiss(errorMsg)
        } else if (err?.code in 300011..300024) {
            val errorTips = if (TextUtils.isEmpty(err!!.desc)) ResourceUtil.getString(R.string.im_send_message_fail) else err.desc
            val imLimitCheck = err.extraInfo["imLimitCheck"]
            val json = imLimitCheck?.let {
                runCatching {
                    JSONObject(it)
                }.getOrNull()
            }
            var buttStr: String? = json?.optString("btnContent")
            var jumpStr: String? = json?.optString("btnJumpUrl")
            if (TextUtils.isEmpty(buttStr)) {
                // 未配置按钮时使用本地样式
                val isFindFriend = errorTips.contains(
                    ResourceUtil.getString(R.string.im_error_find_intimate_friend)
                )
                buttStr = if (isFindFriend) {
                    ResourceUtil.getString(R.string.im_error_find_intimate_friend_jump)
                } else {
                    ResourceUtil.getString(R.string.confirm)
                }
                jumpStr = if (isFindFriend) {
                    AxisServices.getService(IUriService::class.java)?.imValue
                } else {
                    ""
                }
            }
            // err.code reaches sayHelloError only for its confirm log line.
            sayHelloError(errorTips, buttStr, jumpStr, err.code)
        } else if (err?.code == 30011) {
            // Confirm opens the extraInfo url in a web view only when the top activity is a
            // FragmentActivity; a missing url passes an empty string.
            AppManager.getTopActivity()?.also { activity ->
                CommonDialog.Builder()
                    .content(ResourceUtil.getString(R.string.im_err_dlg_freeze_context))
                    .confirmText(ResourceUtil.getString(R.string.im_err_dlg_freeze_goto_cus))
                    .cancel(ResourceUtil.getString(R.string.im_err_dlg_freeze_ok))
                    .cancelable(true)
                    .cancelOnTouchOutside(true)
                    .confirmListener {
                        (activity as? FragmentActivity)?.also {
                            AxisServices.getService(IWebViewService::class.java)
                                ?.openWebView(it, err.extraInfo?.get("url") ?: "")
                        }
                    }
                    .build()
                    .show(activity)
            }
        } else if (err?.code == 30012) {
            // Shows the server desc with only the cancel button visible.
            AppManager.getTopActivity()?.also { activity ->
                CommonDialog.Builder()
                    .content(err.desc)
                    .cancel(ResourceUtil.getString(R.string.im_err_dlg_freeze_ok))
                    .hideConfirm(true)
                    .cancelable(true)
                    .cancelOnTouchOutside(true)
                    .confirmListener {
                        (activity as? FragmentActivity)?.also {
                            AxisServices.getService(IWebViewService::class.java)
                                ?.openWebView(it, err.extraInfo?.get("url") ?: "")
                        }
                    }
                    .build()
                    .show(activity)
            }
        } else if (err?.code == 30022) {
            // Without questionMission data this returns early and skips the closing log; malformed
            // JSON is swallowed by runCatching, and the award is shown only when
            // AppManager.getActivity() is non-null.
            var jsonData = err?.extraInfo?.get("questionMission") ?: ""
            if (TextUtils.isEmpty(jsonData)) {
                LogFacade.info(TAG, "questionMissionData is empty, not show safe question dialog.")
                return
            }

            runCatching {
                val json = JSONObject(jsonData)

                val activity = AppManager.getActivity()
                if (activity != null) {
                    AxisServices.getService(IPersonalService::class.java)?.showAward(
                        activity,
                        err.desc ?: "",
                        json.optString("awardText", ""),
                        json.optString("skipUrl", "")
                    )
                }
            }
        } else if (err?.code == 30005) {
            // 30005 goes straight to the VIP subscription flow through
            // showSendImagePermissionDialog.
            LogFacade.info(TAG, "processError extraInfo ${err?.extraInfo}")
            LogFacade.error(
                TAG,
                "showVipDialog"
            )
            showSendImagePermissionDialog(err.desc)
        } else if (err?.code == 30016) {
            LogFacade.info(TAG, "processError 1extraInfo ${err?.extraInfo}")
            // With FeatureSwitch enabled this behaves like 30005; disabled, it shows the
            // female-auth dialog driven by imSpecialCondition, like 30023.
            if (FeatureSwitch.isEnabled()) {
                LogFacade.error(
                    TAG,
                    "showVipDialog"
                )
                showSendImagePermissionDialog(err.desc)
            } else {
                val showRule = err.extraInfo["imSpecialCondition"]
                showChatFemaleAuthDialog(showRule)
            }
        } else if (err?.code == 30023) {
            LogFacade.info(TAG, "auth show rule ${err?.extraInfo}")
            val showRule = err.extraInfo["imSpecialCondition"]
            showChatFemaleAuthDialog(showRule)
        } else if (err?.code == 10012) {
            // 10012 only sends an analytics event; nothing is shown.
            AxisServices.getService(IHiido::class.java)?.sendEvent("57011", "0001")
        } else if (err?.code == 30030) {
            val tip = err?.desc
            // The server desc is preferred; the local accompany tip is used only when desc is
            // null.
            showAccompanyTipDialog(tip ?: ResourceHelper.getString(R.string.im_accompany_send_fail_tip))
        } else if (err?.code ?: 0 > 10000) {
            ToastUtils.showShortToast(err?.desc)
        } else {
            ToastUtils.showShortToast(ResourceUtil.getString(R.string.im_send_message_fail))
        }

        // Logged after whichever branch ran, with the raw message's content and receiver id.
        LogFacade.error(
            TAG,
            "sendMessage onFailed :$err,${message.content},${message.receiver?.id}"
        )
    }

    private fun reportIMSendFailed(code: String) {
        AxisServices.getService(IReportCode::class.java)?.reportCode(ReportCodeURI.IM_SEND, code)
    }

    /**
     * Success reports the fixed code 1000 on the same IM_SEND URI that failures report their own
     * codes on.
     */
    fun reportIMSendSuccess() {
        AxisServices.getService(IReportCode::class.java)?.reportCode(ReportCodeURI.IM_SEND, "1000")
    }

    /**
     * Shared dialog for 3007 and the 300011–300024 range. buttStr is asserted non-null, and the
     * cancel button is hidden when it equals the fixed literal. Button clicks dismiss only when
     * jumpStr is non-null and empty, and confirm opens jumpStr in a web view when it is non-empty.
     * The dialog is shown on AppManager.getActivity().
     */
    private fun sayHelloError(
        errorMsg: String,
        buttStr: String?,
        jumpStr: String?,
        errCode: Int
    ) {
        CommonDialog.Builder()
            .content(errorMsg)
            .confirmText(buttStr!!)
            .hideCancel("\u6211\u77e5\u9053\u4e86" == buttStr)
            .cancelable(true)
            .cancelOnTouchOutside(true)
            .cancelListener {
                LogFacade.info("IMRemoteDataSource", "sayHelloError cancel jumpStr:$jumpStr")
            }
            .dismissOnBtnClick(BooleanUtils.isTrue(jumpStr?.isEmpty()))
            .confirmListener {
                LogFacade.info("IMRemoteDataSource", "sayHelloError confirm code:$errCode msg:$errorMsg btn:$buttStr")
                if (!jumpStr.isNullOrEmpty()) {
                    AppManager.getNotDestroyedTopFragmentActivity()?.also {
                        AxisServices.getService(IWebViewService::class.java)
                            ?.openWebView(it, jumpStr)
                    }
                }
            }
            .build()
            .show(AppManager.getActivity())
    }

    /**
     * Targets a ChatActivity from the stack if one exists, else the top activity; s goes to
     * setTag, and the setParams action opens the partner apply page and then dismisses the dialog.
     */
    private fun showAccompanyTipDialog(s: String) {
        val tempActivity = tryFindChatActivity()
        tempActivity?.apply {
            val commonDialog = CommonSingleDialog()
            commonDialog.setCancelText(ResourceHelper.getString(R.string.im_send_message_fail))
            commonDialog.setTag(s)
            commonDialog.titleText = ResourceHelper.getString(R.string.go_apply)
            commonDialog.setParams {
                jumpToParterPage()
                commonDialog.dismiss()
            }
            commonDialog.show(tempActivity)
        }
    }

    /**
     * A null or empty rule returns before any activity lookup, and a finishing activity only logs.
     * The three callbacks start CaldeTor with FREE_MSG_IDENTIFY, certification, or showVipDialog,
     * all on the activity found here.
     */
    private fun showChatFemaleAuthDialog(s: String?) {
        if (TextUtils.isEmpty(s)) {
            return
        }
        tryFindChatActivity()?.let {
            if (BooleanUtils.isTrue(it.isFinishing)) {
                LogFacade.error(
                    TAG,
                    "$it showFemaleSendImagePermissionDialog Activity is finishing"
                )
                return
            }
            val dialog: BaseDialog? = ChatFemaleAuthDialog.newInstance(s!!).setCallback(object : ChatFemaleAuthDialog.Companion.Callback2() {
                override fun onClickCaldeTor() {
                    AxisServices.getService(ICaldeTorService::class.java)?.startCaldeTor(it, ICaldeTorService.From.FREE_MSG_IDENTIFY)
                }

                override fun onClickIdentify() {
                    AxisServices.getService(ICertificationService::class.java)?.startCertification(it)
                }

                override fun onClickVip() {
                    showVipDialog(it)
                }

            })
            dialog?.show(it)
        }
    }

    /**
     * When the chosen activity is finishing, a non-empty descStr is toasted instead; otherwise the
     * VIP subscription opens. With no activity at all nothing happens.
     */
    private fun showSendImagePermissionDialog(descStr: String) {
        tryFindChatActivity()?.apply {
            if (BooleanUtils.isTrue(this.isFinishing)) {
                LogFacade.error(
                    TAG,
                    "$this showSendImagePermissionDialog Activity is finishing"
                )
                if (!TextUtils.isEmpty(descStr))
                    ToastUtils.showShortToast(descStr)
                return
            }
            showVipDialog(this)
        }
    }

    /**
     * Returns the first ChatActivity met while iterating the stack, so dialogs can land on a chat
     * screen even if another activity is above it; otherwise the top activity, which may be null.
     */
    private fun tryFindChatActivity(): Activity? {
        val stack = AppManager.getActivityStack()
        if (stack != null) {
            LogFacade.info(TAG, stack.toString())
            for (activity in stack) {
                if (activity is ChatActivity) {
                    return activity
                }
            }
        }
        return AppManager.getTopActivity()
    }

    /**
     * Subscribes with ROOM_CHARGE and the literal "2"; success toasts revenue_buyvip_success, and
     * failures only log their code and reason.
     */
    fun showVipDialog(activity: Activity) {
        if (activity.isFinishing) {
            LogFacade.error(TAG, "showVipDialog Activity is finishing, return")
            return
        }
        AxisServices.getService(IPayDiffService::class.java)?.subscribeMember(
            activity,
            ChargeSource.ROOM_CHARGE,
            "2",
            object : IPayCallback<String> {
                override fun onSuccess(result: String?, payCallBackBean: PayCallBackBean?) {
                    LogFacade.error(TAG, "success: $result")
                    ToastUtils.showShortToast(ResourceHelper.getString(R.string.revenue_buyvip_success))
                }

                override fun onFail(code: Int, failReason: String?, payCallBackBean: PayCallBackBean?) {
                    LogFacade.error(TAG, "fail: code=$code, reason=$failReason")
                }

                override fun onPayStart() {
                }

                override fun onPayStatus(status: PurchaseStatus, payCallBackBean: PayCallBackBean?) {
                }
            }
        )
    }

    /**
     * Returns msg.msgId at once; sending runs later on a GlobalScope IO coroutine, so both
     * callbacks fire on that coroutine, not on the caller's thread. The SDK uuid is assigned to
     * msg.uuid before the launch, and revokeMsg later requires it to be non-empty.
     */
    override fun sendMsg(
        msg: Msg,
        session: Session?,
        sucessCallback: ((msg: Msg) -> Unit)?,
        failCallback: ((err: Error, msg: Msg) -> Unit)?
    ): Long {
        // A null session gives a null round, which is converted to -1 when the message is built.
        val roundCount = session?.round
        LogFacade.info(
            TAG,
            "round:$roundCount sendMsg:$msg"
        )
        val rawMessage = Message()
        rawMessage.receiver =
            ChatRoomMember(msg.recieveUid)
        msg.uuid = rawMessage.uuid
        rawMessage.storeStrategy = MessageStoreStrategy()
        LogFacade.info(
            TAG,
            "sendMsg uuid:" + rawMessage.uuid
        )
        GlobalScope.launch(Dispatchers.IO) {
            // The body and the extend info come from msg; a failed media upload fails the send.
            val result = runCatching { MsgConvert.convertMsgToMessage(rawMessage, msg, roundCount ?: -1)!!.commit() }
            // On success the code 1000 is reported before sucessCallback runs.
            if (result.isSuccess) {
                reportIMSendSuccess()
                sucessCallback?.invoke(msg)
                LogFacade.info(TAG, "round:${session?.round} Msg send success uuid:${msg.uuid}")
            } else {
                // A send the server refused leaves its error (code and desc) on the message's Failed
                // state; any other exception from commit collapses to code -1 with its message.
                val err = (rawMessage.state as? Failed)?.error ?: Error(-1, result.exceptionOrNull()?.message ?: "")
                // failCallback runs before processError, so it sees the error before any toast,
                // dialog or event from processError.
                failCallback?.invoke(err, msg)
                processError(err, rawMessage, msg)
            }
        }
        return msg.msgId
    }

    /**
     * Only checks msg.uuid locally and makes no SDK revoke call. A non-empty uuid launches a
     * coroutine that calls msgCallback.onRevokeMsg with isFromHummer false and no raw message,
     * then success; an empty uuid fails at once with code -999.
     */
    override fun revokeMsg(
        msg: Msg,
        success: ((msg: Msg) -> Unit)?,
        failure: ((err: Error, msg: Msg) -> Unit)?
    ) {
        val changeMsgUuid = msg.statusChange?.changeMsgUuid
        LogFacade.info(TAG, "revokeMsg uuid:" + msg.uuid + " uuid:" + changeMsgUuid)
        if (!TextUtils.isEmpty(msg.uuid)) {
            GlobalScope.launch {
                msgCallback.onRevokeMsg(msg, false, null)
                success?.invoke(msg)
            }
        } else {
            failure?.invoke(Error(-999, "empty uuid"), msg)
        }
    }

    /**
     * Only logs the uuid on an IO coroutine; the Msg is not stored or forwarded here.
     */
    private fun onReceivingChatRecordMMA(msg: Msg) {
        GlobalScope.launch(Dispatchers.IO) {
            LogFacade.info(TAG, "onReceivingChatRecordMMA uuid:${msg.uuid}")
        }
    }

    /**
     * Delivered through the Sly subscription made in init; it only logs, and the ChatService
     * listener stays registered.
     */
    @MessageBinding
    fun onLogoutEvent(event: LogoutEvent) {
        LogFacade.info(TAG, "onLogoutEvent = $event")
    }

    /**
     * Has an empty body; updated messages are not stored by this source.
     */
    override fun updateMsgList(msgs: Array<Msg>) {
    }

    override suspend fun getSessionHistoryMsgs(
        uid: Long,
        msgTypes: List<String>,
        limitNum: Int
    ): List<Msg> {
        return emptyList()
    }

    /**
     * Returns a new empty list whatever the reply flag is.
     */
    override fun getSessionListByRecieveReply(hasRecieveReply: Boolean): List<Session> {
        return ArrayList()
    }

    override fun getSessionUnreadCountData(): Flow<Int>? {
        return null
    }

    override fun getUnreadSessionCountData(): Flow<Int>? {
        return null
    }

    override fun getSessionPagerList(unReadOnly: Boolean): PagingSource<Int, SessionWithUsers> {
        return null!!
    }

    override fun getTimeoutSessions(
        minute: Int,
        intimacy: Int
    ): List<Session> {
        return ArrayList()
    }

    override fun getIntimateSessionList(): List<SessionWithUsers> {
        return ArrayList()
    }

    /**
     * Always reports zero intimate sessions.
     */
    override fun getIntimateSessionListCount(): Int {
        return 0
    }

    override fun getIntimateSessionPagerList(): PagingSource<Int, SessionWithUsers> {
        return null!!
    }

    override fun getIntimateSessionPagerListOrderByIntimate(): PagingSource<Int, SessionWithUsers> {
        return null!!
    }

    override fun getIntimateSessionUnreadCountData(): Flow<Int>? {
        return null
    }

    override fun getUnreadUserSessionList(): List<Session> {
        return ArrayList()
    }

    /**
     * Returns an empty list even for non-empty uid lists.
     */
    override fun getSessions(uids: List<Long>): List<Session> {
        return emptyList()
    }

    override fun getSessionPagerListByRecieveReply(unReadOnly: Boolean): PagingSource<Int, SessionWithUsers> {
        return null!!
    }

    override fun getSessionPagerListByUnRecieveReply(): PagingSource<Int, SessionWithUsers> {
        return null!!
    }

    override fun getSessionListByHasReply(
        hasReply: Boolean,
        lastUpdateTime: Long
    ): List<SessionWithUsers> {
        return ArrayList()
    }

    override fun getLongTimeNotReceiveReplySessions(minute: Int): List<Session> {
        return ArrayList()
    }

    override fun getSessionSendMsgCountFlow(sessionUid: Long): Flow<Int>? {
        return null
    }

    override fun getUnreadNoticeCount(): Flow<Int>? {
        return null
    }

    override fun getSessionFlowByUid(uid: Long): Flow<SessionWithUsers>? {
        return null
    }

    override fun getSessionMsgs(uid: Long): List<Msg> {
        return emptyList()
    }

    override fun getTextRecordMsgs(uid: Long): List<Msg> {
        return emptyList()
    }

    override suspend fun getSessionSendMsgCount(sessionUid: Long): Int {
        return 0
    }

    override fun getSessionAllMsgCount(sessionUid: Long): Int {
        return 0
    }

    override fun getSessionRecieveMsgCount(uid: Long): Int {
        return 0
    }

    override fun getSessionRecieveMsgCountFlow(
        uid: Long,
        msgTypes: List<String>
    ): Flow<Int>? {
        return null
    }

    override fun getOnlineNoticeList(): List<OnlineNotice> {
        return emptyList()
    }

    override fun insertOnlineNotice(vararg onlineNotice: OnlineNotice) {
    }

    override fun updateOnlineNotice(vararg onlineNotice: OnlineNotice) {
    }

    /**
     * Returns null for every uid; callers must handle a null session.
     */
    override fun getSessionByUid(uid: Long): Session? {
        return null
    }

    override suspend fun getUnReceivedIncomeMsgs(uid: Long): List<Msg> {
        return emptyList()
    }

    override suspend fun getValidAndUnReceivedGiftMsgs(uid: Long): List<Msg> {
        return emptyList()
    }

    override fun getInvisibleRelation(relativeUid: Long): InvisibleRecord? {
        return null
    }

    override fun getInvisibleRelations(relativeUids: List<Long>): List<InvisibleRecord> {
        return emptyList()
    }

    override fun getInvisible2MeUids(): List<InvisibleRecord> {
        return emptyList()
    }

    override fun getMyInvisibleUids(): List<InvisibleRecord> {
        return emptyList()
    }

    /**
     * Returns an empty list rather than null, although the return type allows null.
     */
    override fun getEmptyUsers(): List<User>? {
        return emptyList()
    }

    override fun insertUser(vararg user: User): List<Long> {
        return emptyList()
    }

    override fun deleteUsers(vararg users: User) {
    }

    override fun getLatestValidAndUnReceivedGiftMsgs(uid: Long): Flow<SessionWithMsg>? {
        return null
    }

    override fun getLatestUnreadMsg(): Flow<SessionWithUsers>? {
        return null
    }

    override fun fetchSessionWithUsers(): List<SessionWithUsers> {
        return emptyList()
    }

    override fun getLastestRecieveReplySessionByUnReadOnly(unReadOnly: Boolean): Session {
        return null!!
    }

    override fun getLastestSessionByUnReadOnly(unReadOnly: Boolean): Session {
        return null!!
    }

    override fun getNextUnreadSessionListByReceiveReply(
        limitNum: Int,
        uid: Long
    ): Flow<List<Session>>? {
        return null
    }

    override fun getNextUnreadSessionList(
        limitNum: Int,
        uid: Long
    ): Flow<List<Session>>? {
        return null
    }

    override fun getNextUnreadIntimateUnreadSessionList(
        orderByIntimate: Boolean,
        uid: Long,
        limitNum: Int
    ): Flow<List<Session>>? {
        return null
    }

    override fun deleteUsersByUids(vararg uids: Long) {
    }

    override fun getMsgByUuid(msgId: String): Msg? {
        return null
    }

    override fun deleteInvisibleRecordByUids(vararg uids: Long) {
    }

    override fun getMsgsPagerByUid(uid: Long): Flow<PagingData<MsgWithUser>>? {
        return null
    }

    override fun deleteSessionsByUids(vararg uids: Long) {
    }

    override fun deleteMsgByUids(vararg uids: Long) {
    }

    override fun deleteMsgWithUser(uid: Long) {
    }

    override fun insertInvisibleRecord(vararg invisibleRecords: InvisibleRecord) {
    }

    override fun insertInvisibleRecords(vararg invisibleRecords: InvisibleRecord) {
    }

    override fun updateSession(vararg sessions: Session) {
    }

    override fun getTopIntimateSessions(limitNum: Int): List<Session> {
        return ArrayList()
    }

    /**
     * Returns a new empty list whatever the minute and intimacy limits are.
     */
    override fun getBelowIntimacySessions(minute: Int, intimacy: Int): List<Session> {
        return ArrayList()
    }

    /**
     * Null or empty input sends nothing. Otherwise one receipt covers all uuids, de-duplicated by
     * toSet, addressed to a ChatRoomMember for IdGenerator.currentUid() and stamped with the
     * current wall-clock time.
     */
    override fun changeMutilMsgStatusRead(uuids: List<String>?) {
        if (uuids.isNullOrEmpty()) return
        HMR.getService(ChatService::class.java)
            .sendReceiptMessage(ChatRoomMember(IdGenerator.currentUid()), System.currentTimeMillis(), uuids.toSet(), null)
    }

    /**
     * Each Msg is sent separately with no session (so round -1) and no callbacks; failures reach
     * only processError, and the returned ids are discarded.
     */
    override fun sendMsgList(msgs: List<Msg>) {
        msgs.forEach { sendMsg(it, null, null, null) }
    }

    /**
     * isFromHummer is true for messages from the SDK listener and false for revokes raised by
     * revokeMsg; message carries the raw SDK Message when there is one.
     */
    interface MsgCallback {
        fun onNewMsg(msg: Msg, isFromHummer: Boolean? = false, message: Message? = null)

        fun onRevokeMsg(msg: Msg, isFromHummer: Boolean? = false, message: Message? = null)
    }

}
