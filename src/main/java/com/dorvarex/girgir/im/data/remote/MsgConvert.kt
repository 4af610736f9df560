/*
 * MsgConvert translates chat messages between the IM SDK model (Message, Content, appExtra JSON)
 * and the app's Msg entity, in both directions. On the inbound side, convertMessageToMsg handles
 * SDK messages and convertHistoryMsg handles a JSON history payload; each first fills ids, times
 * and the session uid, then calls convertContent. convertContent copies the fields parsed from the
 * appExtra JSON and then dispatches on the content class, sending custom payloads to
 * convertCustomContent, which parses a nano protobuf chosen by a numeric ChatTypes code. On the
 * outbound side, convertMsgToMessage runs on Dispatchers.IO, chooses the content from msg.msgType
 * and uploads media when needed. It then calls buildCliendExtendInfo, which writes the extension
 * JSON that convertContent reads back on the receiving side. A null result from the custom-content
 * step is how a message is dropped instead of being shown.
 */
package com.dorvarex.girgir.im.data.remote

import android.text.TextUtils
import auth.IdGenerator
import axis.ServiceHub
import im.chat.ChatTypes
import com.dorvarex.girgir.framework.auth.Auth
import com.dorvarex.girgir.framework.util.JsonUtils
import com.dorvarex.girgir.im.data.entity.AppExtra
import com.dorvarex.girgir.im.data.entity.AudioInfo
import com.dorvarex.girgir.im.data.entity.ChatRecordInfo
import com.dorvarex.girgir.im.data.entity.DynamicImgInfo
import com.dorvarex.girgir.im.data.entity.DynamicInfo
import com.dorvarex.girgir.im.data.entity.FlippedInviteInfo
import com.dorvarex.girgir.im.data.entity.IMGiftInfo
import com.dorvarex.girgir.im.data.entity.ImageInfo
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.entity.MsgStatus
import com.dorvarex.girgir.im.data.entity.MsgType
import com.dorvarex.girgir.im.data.entity.PhotoTextInfo
import com.dorvarex.girgir.im.data.entity.ShareInfo
import com.dorvarex.girgir.im.data.entity.SweetKissInfo
import com.dorvarex.girgir.im.data.entity.SystemMsgInfo
import com.dorvarex.girgir.im.data.entity.TextInfo
import com.dorvarex.girgir.im.data.entity.VideoInfo
import com.dorvarex.girgir.im.data.entity.info.FamilyGroupBox
import com.dorvarex.girgir.im.data.entity.info.GiftGuideInfo
import com.dorvarex.girgir.im.data.entity.info.GiftInviteInfo
import com.dorvarex.girgir.im.data.entity.info.GroupChatInviteMsgInfo
import com.dorvarex.girgir.im.data.entity.info.GuardInviteInfo
import com.dorvarex.girgir.im.data.entity.info.HighLightInfo
import com.dorvarex.girgir.im.data.entity.info.HighLightInfoBody
import com.dorvarex.girgir.im.data.entity.info.IMGameData
import com.dorvarex.girgir.im.data.entity.info.IncomeInfo
import com.dorvarex.girgir.im.data.entity.info.RichTextInfo
import com.dorvarex.girgir.im.data.entity.info.UnblockVideoInfo
import com.dorvarex.girgir.im.data.entity.info.VideoChatInfo
import com.dorvarex.girgir.im.data.entity.info.VoucherExchange
import com.dorvarex.girgir.im.data.event.RelationShipEvent
import com.dorvarex.girgir.im.data.task.RoomMsgStatusTask
import com.dorvarex.girgir.im.ui.unresponsechecktimer.UserResponseCheckTimer
import com.dorvarex.girgir.im.util.IMChatUtils
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenue.api.gift.IMGiftSvgaInfo
import com.google.protobuf.nano.MessageNano
import com.syroren.im.Error
import com.syroren.im.model.chat.AppContent
import com.syroren.im.model.chat.Content
import com.syroren.im.model.chat.Message
import com.syroren.im.model.chat.PushContent
import com.syroren.im.model.chat.contents.Audio
import com.syroren.im.model.chat.contents.Image
import com.syroren.im.model.chat.contents.Text
import com.syroren.im.model.chat.contents.Video
import com.syroren.im.model.chat.states.Failed
import com.yy.spf.proto.nano.SpfImcustom
import com.yy.spf.proto.nano.SpfImdock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.LogFacade
import tv.athena.core.sly.Sly

/**
 * Stateless singleton: every method works only on its arguments and a few global readers
 * (IdGenerator, Auth, UserResponseCheckTimer, ServiceHub), so calls need no setup or ordering.
 */
object MsgConvert {
    private const val TAG = "MsgConvert"

    /**
     * Fills the given msg in place and returns that same instance. It returns null only when a
     * custom payload is consumed as an event instead of becoming a message. The appExtra fields
     * are copied first so the Text branch below can use the parsed bean. If AppExtra.parse yields
     * null, every safe-call chain is skipped and only the content is converted. Only the content
     * switch sits inside the try, so a failure there leaves the fields set up to that point and
     * still returns msg.
     */
    private fun convertContent(msg: Msg, content: Content?, appExtra: String): Msg? {
        LogFacade.info(TAG, "convertContent appExtra:$appExtra")

        val appExtraBean = AppExtra.parse(appExtra)

        // Received order data always starts with gift status 0 here; convertHistoryMsg later sets
        // it to 1 for history entries.
        appExtraBean?.serverExtendJson?.imTextOrderData?.let { pbTextOrderData ->
            msg.imTextOrderData = pbTextOrderData
            msg.imTextOrderData?.giftStaus = 0
        }

        appExtraBean?.serverExtendJson?.let {
            msg.imBizType = it.imBizType
        }

        appExtraBean?.serverExtendJson?.let {
            msg.previewHidden = it.previewHidden
        }

        appExtraBean?.serverExtendJson?.matchMakerToastData?.let {
            msg.matchMakerToastData = it
        }

        appExtraBean?.serverExtendJson?.paidVideoRecordData?.let {
            msg.paidVideoRecordData = it
        }

        // Read once for logging and again below; the value is the same either way.
        val withdraw = appExtraBean?.serverExtendJson?.withdrawData
        LogFacade.debug(TAG, "withdrawData:${withdraw}")
        // Withdraw data written by buildCliendExtendInfo for revoked sends comes back here and is
        // attached to the Msg.
        appExtraBean?.serverExtendJson?.withdrawData?.let { withdraw ->
            msg.withdrawData = withdraw
        }

        appExtraBean?.clientExtendJson?.let {
            msg.specialFateReceive = it.isSpecialFate
        }

        appExtraBean?.clientExtendJson?.let {
            msg.chatRecordLastMsgTime = it.chatRecordLastMsgTime
        }

        // A positive hmrTime replaces the timestamp the caller set. Senders that leave hrmTime at
        // its default 0 write 0, so their messages keep the server time; for example, 0 keeps
        // message.timestamp and 1700 overrides it.
        appExtraBean?.clientExtendJson?.let {
            if (it.hmrTime > 0) {
                msg.insertTime = it.hmrTime
            }
        }

        // With null content the message carries only the extension fields copied above and is
        // still returned.
        if (content != null) {
            try {
                when (content) {

                    is AppContent -> {
                        // Returning from convertContent, not only leaving the branch, makes the
                        // whole message disappear when the custom parser consumes it.
                        convertCustomContent(msg, content.type, content.data) ?: return null
                    }

                    is HistoryMsgContent.HistoryMsgImage -> {
                        msg.imageInfo =
                            ImageInfo(
                                content.original_url,
                                content.thumbnail_url,
                                content.original_width,
                                content.original_height
                            )
                    }
                    is HistoryMsgContent.HistoryMsgCustomContent -> {
                        // Same null-drop rule as AppContent, for custom payloads that come from
                        // history JSON.
                        convertCustomContent(msg, content.type, content.data) ?: return null
                    }
                    is HistoryMsgContent.HistoryMsgVideo -> {
                        msg.videoInfo =
                            VideoInfo(
                                content.video_url,
                                content.cover_url,
                                content.cover_thumbnail_url,
                                content.cover_width,
                                content.cover_height
                            )
                    }
                    is Text -> {
                        // The local holds the whole parsed AppExtra, and the choice reads its
                        // clientExtendJson.clientMessageType. imageType routes the text into
                        // SystemMsgInfo, voiceType into ChatRecordInfo, and anything else into
                        // TextInfo. The CHAT_RECORD send path writes voiceType, so its Text
                        // round-trips into chatRecordInfo.
                        val serverExtendJson = appExtraBean
                        // A null SDK text becomes an empty string, so the info holders never
                        // receive null.
                        var text = content.text ?: ""
                        serverExtendJson?.let {
                            when {
                                it.clientExtendJson?.clientMessageType == ChatTypes.imageType -> {
                                    msg.systemMsgInfo = SystemMsgInfo(text)
                                }
                                it.clientExtendJson?.clientMessageType == ChatTypes.voiceType -> {
                                    msg.chatRecordInfo = ChatRecordInfo(text)
                                }
                                else -> {
                                    val msgInfo = TextInfo(text)
                                    msg.textInfo = msgInfo
                                }
                            }
                        } ?: run {
                            val msgInfo = TextInfo(text)
                            msg.textInfo = msgInfo
                        }
                    }
                    is Audio -> {
                        // A missing URL becomes an empty string; the third argument is fixed to
                        // false for every received audio.
                        msg.audioInfo = AudioInfo(content.url ?: "", content.duration, false)
                    }
                    is Image -> {
                        val imgInfo =
                            ImageInfo(
                                content.originUrl ?: "",
                                content.thumbUrl ?: "",
                                content.width,
                                content.height
                            )
                        msg.imageInfo = imgInfo
                    }
                    is Video -> {
                        val videoInfo =
                            VideoInfo(
                                content.videoUrl ?: "",
                                content.coverUrl ?: "",
                                content.coverThumbUrl ?: "",
                                content.coverWidth,
                                content.coverHeight
                            )
                        msg.videoInfo = videoInfo
                    }
                    else -> {
                        // Unrecognised content classes keep their toString form so the message can
                        // still be stored and logged.
                        msg.unknownMsgBytes = content.toString()
                        LogFacade.info(TAG, "UNKNOWN MSG ${msg.unknownMsgBytes}")
                    }
                }
            } catch (e: Exception) {
                // Exceptions from proto parsing or the info constructors end here; msg is returned
                // with whatever was set before the throw.
                LogFacade.info(TAG, "convertMessageToMsg error:$e")
            }
        }

        LogFacade.info(TAG, "convertMessageToMsg $msg")
        return msg
    }


    /**
     * Parses data with the nano proto class tied to each type code and stores the result in a
     * field of msg. Almost every branch sets one field; the stickerChat branch sets one of two.
     * The codes mirror convertMsgToMessage: for each type code sent there, the branch here parses
     * the same proto class, so sent messages decode back into the same info field. parseFrom
     * throws on malformed bytes, and convertContent's try catches that. Only systemChat returns
     * null.
     */
    private fun convertCustomContent(msg: Msg, type: Int, data: ByteArray): Msg? {
        when (type) {
            ChatTypes.roomChat -> {
                val custom = SpfImcustom.HighlightMsg.parseFrom(data)
                custom?.run {
                    val content = normalText ?: ""
                    val replace =  highlightReplaceText ?: ""
                    msg.highLightInfo = HighLightInfo(content, replace)
                    // A fresh list is attached before the loop, so a payload with no bodies still
                    // yields an empty list instead of null.
                    msg.highLightInfo?.highLightInfoBodyList = ArrayList()
                    custom.highlightMsgBodys?.forEach {

                        msg.highLightInfo?.highLightInfoBodyList?.add(
                            HighLightInfoBody.covertFromPb(
                                it
                            )
                        )
                    }
                }
            }
            ChatTypes.systemChat -> {
                val custom = SpfImcustom.RelationshipChangeNotice.parseFrom(data)
                LogFacade.info(TAG, "[TYPE_BIZ_RELATION_CHANGE] $custom")
                // The relationship notice is handed to Sly.post as a RelationShipEvent, and the null
                // return keeps it from ever becoming a Msg.
                Sly.post(RelationShipEvent(custom))
                return null
            }
            // Gift messages get gift status 0 from the info constructor path; convertHistoryMsg
            // forces it to 1 for history entries.
            ChatTypes.noticeChat -> {
                val custom = SpfImcustom.ImGiftMsg.parseFrom(data)
                custom?.run {
                    msg.giftInfo = IMGiftInfo().convertFromPb(this)
                }
            }

            ChatTypes.linkChat -> {
                val custom = SpfImcustom.MediaChatConclusionMsg.parseFrom(data)
                custom?.run {
                    msg.videoChatInfo = VideoChatInfo().convertFromPb(this)
                }
            }

            ChatTypes.bannerChat -> {
                val custom = SpfImdock.ImGiftReceiveResp.parseFrom(data)
                custom?.run {
                    // Only entries with receiveStatus 0 count toward the total; for example, (0,
                    // 5), (1, 3) and (0, 2) give an IncomeInfo of 7.
                    var totalValue = 0
                    receiveResInfos?.forEach {
                        if (it.receiveStatus == 0) {
                            totalValue += it.awardNum
                        }
                    }
                    msg.incomeInfo = IncomeInfo(totalValue)
                }
            }

            // TextUtils.isEmpty is true for null or "". Non-empty content turns the sticker into a
            // system text and plays the svga through an event. Empty content keeps it as a dynamic
            // image, with null icon and URL turned into "".
            ChatTypes.stickerChat -> {
                val custom = SpfImcustom.DynamicPlayMsg.parseFrom(data)
                custom?.run {
                    if (!TextUtils.isEmpty(content)) {
                        //to text
                        msg.systemMsgInfo = SystemMsgInfo(content)
                        Sly.post(IMGiftSvgaInfo(svgaUrl = svgaUrl, isEnterRoom = true))
                    } else {
                        msg.dynamicImgInfo = DynamicImgInfo(icon ?: "", svgaUrl ?: "")
                    }
                }
            }

            ChatTypes.emojiChat -> {
                val custom = SpfImcustom.InviteMsg.parseFrom(data)
                custom?.run {
                    msg.flippedInviteInfo = FlippedInviteInfo().covertFromPb(this)
                }
            }

            ChatTypes.redPacketChat -> {
                val custom = SpfImcustom.OneToOneVideoInviteMsg.parseFrom(data)
                custom?.run {
                    // The nested giftInfo is converted through the same IMGiftInfo mapping used
                    // for plain gift messages.
                    msg.unblockVideoInfo = UnblockVideoInfo(
                        title,
                        content,
                        IMGiftInfo().convertFromPb(giftInfo)
                    )
                }
            }
            ChatTypes.statusOnline -> {
                val custom = SpfImcustom.SendGiftGuideMsg.parseFrom(data)
                custom?.run {
                    msg.giftGuideInfo = GiftGuideInfo(title)
                    // Same fresh-list rule as the highlight branch; a null giftList leaves an
                    // empty guideGiftList.
                    msg.giftGuideInfo?.guideGiftList = ArrayList()
                    giftList?.forEach {
                        msg.giftGuideInfo?.guideGiftList?.add(IMGiftInfo().convertFromPb(it))
                    }
                }
            }
            ChatTypes.videoChat -> {
                val custom = SpfImcustom.XmlMsg.parseFrom(data)
                custom?.run {
                    val title = toast ?: ""
                    val subTitle =  tipsText ?: ""
                    // Null toast or tips text become empty strings; id is passed through
                    // unchanged.
                    msg.richTextInfo = RichTextInfo(title, subTitle, id)
                }
            }
            ChatTypes.audioChat -> {
                val custom = SpfImcustom.BackendSendPicMsg.parseFrom(data)
                custom?.run {
                    // Every nullable string field defaults to "", so PhotoTextInfo never holds
                    // null text.
                    msg.photoTextInfo =
                        PhotoTextInfo(title ?: "", picUrl ?: "", desc ?: "", jumpUrl ?: "", id)
                }
            }
            ChatTypes.transferChat -> {
                val custom = SpfImcustom.ShareMsg.parseFrom(data)
                custom?.run {
                    msg.shareInfo = ShareInfo().convertFromPb(this)
                }
            }
            ChatTypes.statusOffline -> {
                val custom = SpfImcustom.DynamicMsg.parseFrom(data)
                custom?.run {
                    msg.dynamicInfo = DynamicInfo().convertFromPb(this)
                }
            }
            ChatTypes.statusBusy -> {
                val custom = SpfImcustom.SweetKissMsg.parseFrom(data)
                custom?.run {
                    msg.sweetKissInfo = SweetKissInfo().convertFromPb(this)
                }
            }
            ChatTypes.statusAway -> {
                val custom = SpfImcustom.RemoteSystemMsg.parseFrom(data)
                custom?.run {
                    // Both the plain content and richTextContent are kept; the SYSTEM_MSG send
                    // path serialises them back with covertToRemoteSystemMsg under this same code.
                    msg.systemMsgInfo = SystemMsgInfo(content, richTextContent)
                }
            }
            ChatTypes.statusHidden -> {
                val custom = SpfImcustom.IMGameData.parseFrom(data)
                custom?.run {
                    msg.imGameData = IMGameData().convertFromPb(this)
                }
            }
            ChatTypes.statusIdle -> {
                val custom = SpfImcustom.StatusChangeMsg.parseFrom(data)
                custom?.run {
                    // The parsed proto is stored as-is; the STATUS_CHANGE send path serialises
                    // this same object back without conversion.
                    msg.statusChange = this
                }
            }
            ChatTypes.pollChat -> {
                val custom = SpfImcustom.GiftInviteMsg.parseFrom(data)
                custom?.run {
                    msg.giftInviteInfo =
                        GiftInviteInfo(
                            IMGiftInfo().convertFromPb(this.inviteGiftInfo)
                        )
                }
            }
            ChatTypes.statusBanned -> {
                val custom = SpfImcustom.GuardInviteMsg.parseFrom(data)
                custom?.run {
                    // this.type is needed because the plain name type inside run would resolve to
                    // the function's own type parameter, not the proto field.
                    msg.guardInviteInfo = GuardInviteInfo().convertFromPb(
                        inviteDay,
                        enableNew,
                        this.type,
                        levelName,
                        levelDesc,
                        leftDay,
                        sender,
                        privilegeImage,
                        guardGiftList,
                        inviteGiftInfo
                    )
                }
            }
            ChatTypes.voucherChat -> {
                val custom = SpfImcustom.VoucherExchangeMsg.parseFrom(data)
                custom?.run {
                    msg.voucherExchangeMsg =
                        VoucherExchange(voucherContent, voucherIcon, voucherDesc, voucherBtn)
                }
            }
            ChatTypes.statusDeleted -> {
                val custom = SpfImcustom.GroupChatInviteMsg.parseFrom(data)
                custom?.run {
                    msg.groupChatMsgInfo = GroupChatInviteMsgInfo().convertFromPb(this)
                }
            }
            ChatTypes.errorLimit -> {
                val custom = SpfImcustom.FamilyGroupBox.parseFrom(data)
                custom?.run {
                    msg.familyBox = FamilyGroupBox(
                        boxShowSend, boxShowReceive, boxRichTextContentSend, boxRichTextContentReceive
                    )
                }
            }
            else -> {
                // Stores the array's default toString text, prefixed by an empty string, so
                // unknown types still yield a non-null marker and a stored Msg.
                msg.unknownMsgBytes = "" + data.toString()
                LogFacade.info(TAG, "UNKNOWN MSG unknownMsgBytes${msg.unknownMsgBytes}")
            }
        }
        return msg
    }

    /**
     * Builds a new AppExtra from the arguments and writes it to message in two places. The client
     * bean alone goes as JSON into kvExtra under "keyword_param", and the whole AppExtra goes into
     * message.appExtra, replacing any earlier value. convertContent on the receiving side reads
     * the same bean fields back. blockSend2StrangerMale and pcid2 are read from globals at call
     * time, not from msg.
     */
    fun buildCliendExtendInfo(
        message: Message,
        isOfficialSend: Boolean = false,
        clientMessageType: Int = 0,
        sourceType: Int = 0,
        receiverNotReplyMsgNum: Int = 0,
        isFromTopic: Boolean = false,
        systemMsgTriggerType: Int = 0,
        isInterceptBySendTimes: Boolean = false,
        isSpecialFate: Boolean = false,
        chatRecordLastMsgTime: Long = 0L,
        round: Int = -1,
        imBizType: Int = 1,
        notPopUpForNoChatCard: Boolean = false,
        hrmTime: Long = 0L,
        previewHidden: Int = 0,
        isRevoke:Boolean? = false,
        msg:Msg
    ) {
        val appExtraBean = AppExtra()
        val clientExtendJsonBean = AppExtra.ClientExtendJsonBean()
        // The two flags are serialised as the strings "true" and "false", not JSON booleans.
        clientExtendJsonBean.isOfficialSend = if (isOfficialSend) "true" else "false"
        clientExtendJsonBean.isInterceptBySendTimes =
            if (isInterceptBySendTimes) "true" else "false"
        clientExtendJsonBean.clientMessageType = clientMessageType
        clientExtendJsonBean.blockSend2StrangerMale = UserResponseCheckTimer.blockSend2StrangerMale
        clientExtendJsonBean.sourceType = sourceType
        clientExtendJsonBean.receiverNotReplyMsgNum = receiverNotReplyMsgNum
        clientExtendJsonBean.fromTopic = isFromTopic
        clientExtendJsonBean.systemMsgTriggerType = systemMsgTriggerType
        clientExtendJsonBean.isSpecialFate = isSpecialFate
        clientExtendJsonBean.chatRecordLastMsgTime = chatRecordLastMsgTime
        clientExtendJsonBean.imBizType = imBizType
        clientExtendJsonBean.hmrTime = hrmTime
        clientExtendJsonBean.notPopUpForNoChatCard = notPopUpForNoChatCard
        // round is written only when it is 0 or greater; the default -1 leaves the bean's own
        // default in place.
        if (round > -1) {
            clientExtendJsonBean.round = round
        }

        clientExtendJsonBean.pcid = Auth.pcid2

        appExtraBean.clientExtendJson = clientExtendJsonBean

        val serverJsonBean = AppExtra.ServerExtendJsonBean()
        serverJsonBean.previewHidden = previewHidden
        appExtraBean.serverExtendJson = serverJsonBean

        // isRevoke is nullable, and only an explicit true counts. The withdraw marker has
        // isWithdraw 1 and empty tips, and convertContent copies it onto the received Msg.
        if (isRevoke == true) {
            val withdrawData = AppExtra.WithdrawData()
            withdrawData.isWithdraw = 1
            withdrawData.withdrawTips = ""
            appExtraBean.serverExtendJson.withdrawData = withdrawData
        }

        //标识本条消息的上条消息类型及有没有收益信息
        clientExtendJsonBean.preTargetMsgType = msg.femaleFirstSendData?.preTargetMsgType ?: 0
        // These fields are set after the bean was attached to appExtraBean; they still appear in
        // both outputs because serialisation happens below. With no femaleFirstSendData they
        // default to 0 and false.
        clientExtendJsonBean.preTargetMsgHasIncome = msg.femaleFirstSendData?.preTargetMsgHasIncome
            ?: false

        // The same client bean is serialised twice: here on its own for kvExtra, and again nested
        // inside AppExtra.toJson below.
        val clientJsonStr = JsonUtils.toJson(clientExtendJsonBean)
        IMChatUtils.addKvExtra(
            message,
            "keyword_param",
            clientJsonStr
        )
        LogFacade.info(TAG, "addKvExtra ${message.kvExtra}")

        message.appExtra = AppExtra.toJson(appExtraBean)
    }

    /**
     * Decodes a JSON array of HistoryMsgData into Msg objects for the session with toUid. Entries
     * with null content, and those dropped by convertContent, are skipped. Any exception,
     * including bad JSON, stops the loop, reports Error(-1, stack trace) through failCallback and
     * returns the messages collected so far.
     */
    fun convertHistoryMsg(
        toUid: Long,
        msgContent: String,
        failCallback: ((error: Error) -> Unit)?
    ): List<Msg> {
        val result = mutableListOf<Msg>()
        try {
            val historyMsgDatas = JsonUtils.fromJson<List<HistoryMsgData>>(
                msgContent,
                HistoryMsgData::class.java
            )
            historyMsgDatas?.filterNotNull()?.forEach {
                // convertMessageToMsg passes the receiver id to the Msg constructor, and the same
                // rule applies here. Take toUid 42: an entry from 42 was received by the current
                // user, so the constructor gets currentUid; an entry from the current user gets
                // 42.
                val msg = Msg(if (it.from_id == toUid) IdGenerator.currentUid() else toUid)
                msg.senderUid = it.from_id
                msg.insertTime = it.timestamp
                // History always belongs to the session with toUid, whichever side sent the entry.
                msg.sessionUid = toUid
                msg.uuid = it.uuid
                val content = it.content ?: return@forEach
                val convertMsg =
                    convertContent(msg, content.content, it.extension) ?: return@forEach

                // History entries are marked with status 1 for order data and gifts, replacing the
                // 0 that convertContent sets for order data.
                convertMsg.imTextOrderData?.giftStaus = 1

                if (convertMsg.giftInfo != null) {
                    convertMsg.giftInfo?.giftStatus = 1
                }

                result.add(convertMsg)
            }
        } catch (e: Exception) {
            failCallback?.invoke(Error(-1, e.stackTraceToString()))
        }
        return result
    }

    /**
     * Maps an SDK message to a Msg, or returns null when convertContent drops it. The session uid
     * is always the other party. With current uid 7, a message from 7 to 9 and a message from 9 to
     * 7 both get session 9.
     */
    fun convertMessageToMsg(message: Message, isOldMsg: Boolean): Msg? {
        LogFacade.info(TAG, "convertMessageToMsg $message")
        val msg = Msg(message.receiver.id)
        msg.insertTime = message.timestamp
        msg.senderUid = message.sender.id
        msg.oldMsg = isOldMsg
        val sessionUid =
            if (message.receiver.id == IdGenerator.currentUid()) {
                message.sender
            } else {
                message.receiver
            }.id

        msg.sessionUid = sessionUid
        // Only messages loaded as old get a status from the SDK state: Failed maps to FAIL and
        // every other state to SUCCESS. New messages keep the Msg default.
        if (isOldMsg) {
            msg.status = if (message.state is Failed) {
                MsgStatus.FAIL
            } else {
                MsgStatus.SUCCESS
            }
        }

        msg.uuid = message.uuid

        return convertContent(msg, message.content, message.appExtra)
    }

    /**
     * Fills the given message in place from msg and returns it. It returns null only when an
     * image, audio or video upload returns null. Uploads and JSON building run inside
     * withContext(Dispatchers.IO). Any exception, such as a null media info reaching !!, is
     * logged, and message is still returned, possibly without content or appExtra. msgType values
     * with no branch return message unchanged.
     */
    suspend fun convertMsgToMessage(
        message: Message,
        msg: Msg,
        round: Int,
        isRevoke :Boolean? = false,
    ): Message? {
        return withContext(Dispatchers.IO) {
            try {
                when (msg.msgType) {
                    MsgType.TEXT -> {
                        // A null text is passed through as null to the SDK Text content.
                        message.content = Text(msg.textInfo?.content)

                        //for push
                        ServiceHub.getService(IUserService::class.java)?.getCurrentUserInfo()?.let {
                            // Push content is attached only when the user service and the current
                            // user info both resolve; the byte payload is always empty.
                            message.pushContent = PushContent(it.nickName, msg.textInfo?.content, ByteArray(0), it.avatarUrl)
                        }

                        buildCliendExtendInfo(
                            message, msg.isOfficialSend, sourceType = msg.sourceType,
                            receiverNotReplyMsgNum = msg.receiverNotReplyMsgNum, isFromTopic = msg.isFromTopic,
                            systemMsgTriggerType = msg.systemMsgTriggerType, isInterceptBySendTimes = true,
                            isSpecialFate = msg.isSpecialFateSend, round = round,
                            imBizType = msg.imBizType,
                            notPopUpForNoChatCard = msg.notPopUpForNoChatCard,msg = msg,isRevoke= isRevoke
                        )
                    }
                    MsgType.IMAGE -> {
                        val imageInfo = msg.imageInfo!!
                        // Dimensions come from the upload result, and the URL is read from
                        // msg.imageInfo after the upload call.
                        val returnUrl = IMChatUtils.compressAndUploadImage(imageInfo) ?: return@withContext null
                        message.content = Image.create(
                            msg.imageInfo?.originUrl ?: "",
                            returnUrl.width,
                            returnUrl.height
                        )

                        // isOfficialSend is not passed here, so it is written as "false", unlike
                        // the text and audio branches.
                        buildCliendExtendInfo(
                            message, sourceType = msg.sourceType,
                            receiverNotReplyMsgNum = msg.receiverNotReplyMsgNum, isFromTopic = msg.isFromTopic,
                            systemMsgTriggerType = msg.systemMsgTriggerType, isInterceptBySendTimes = true,
                            isSpecialFate = msg.isSpecialFateSend, round = round,
                            imBizType = msg.imBizType,
                            notPopUpForNoChatCard = msg.notPopUpForNoChatCard,msg = msg,isRevoke= isRevoke
                        )
                    }
                    MsgType.AUDIO -> {
                        val audioInfo = msg.audioInfo!!
                        // The upload result is used only as a null check; the URL and duration are
                        // read from msg.audioInfo afterwards, with 0 when the duration is missing.
                        IMChatUtils.compressAndUploadAudio(audioInfo) ?: return@withContext null
                        message.content = Audio.create(
                            msg.audioInfo?.url ?: "",
                            msg.audioInfo?.duration ?: 0
                        )

                        buildCliendExtendInfo(
                            message, msg.isOfficialSend, sourceType = msg.sourceType,
                            receiverNotReplyMsgNum = msg.receiverNotReplyMsgNum, isFromTopic = msg.isFromTopic,
                            systemMsgTriggerType = msg.systemMsgTriggerType, isInterceptBySendTimes = true,
                            isSpecialFate = msg.isSpecialFateSend, round = round,
                            imBizType = msg.imBizType,
                            notPopUpForNoChatCard = msg.notPopUpForNoChatCard,msg = msg,isRevoke= isRevoke
                        )
                    }
                    MsgType.VIDEO -> {
                        val videoInfo = msg.videoInfo!!
                        IMChatUtils.compressAndUploadVideo(videoInfo) ?: return@withContext null
                        // Only the video URL and the cover fields come from msg; the numeric
                        // arguments between them are passed as zero.
                        message.content = Video.create(
                            msg.videoInfo?.videoUrl ?: "",
                            0L,
                            0,
                            0,
                            0,
                            msg.videoInfo?.coverUrl ?: "",
                            msg.videoInfo?.coverWidth ?: 0,
                            msg.videoInfo?.coverHeight ?: 0
                        )

                        buildCliendExtendInfo(
                            message, sourceType = msg.sourceType,
                            receiverNotReplyMsgNum = msg.receiverNotReplyMsgNum, isFromTopic = msg.isFromTopic,
                            systemMsgTriggerType = msg.systemMsgTriggerType, isInterceptBySendTimes = true,
                            isSpecialFate = msg.isSpecialFateSend, round = round,
                            imBizType = msg.imBizType,
                            notPopUpForNoChatCard = msg.notPopUpForNoChatCard,msg = msg,isRevoke= isRevoke
                        )
                    }

                    // Encoded under statusAway, the code convertCustomContent parses as
                    // RemoteSystemMsg. hmrTime travels in the extension, and a positive value
                    // replaces the receiver's insertTime.
                    MsgType.SYSTEM_MSG -> {
                        message.content = AppContent(
                            ChatTypes.statusAway,
                            MessageNano.toByteArray(msg.systemMsgInfo?.covertToRemoteSystemMsg())
                        )

                        buildCliendExtendInfo(
                            message, isOfficialSend = true,
                            imBizType = msg.imBizType, hrmTime = msg.hmrTime, previewHidden = msg.previewHidden
                            ,msg = msg,isRevoke= isRevoke
                        )
                    }
                    // Each AppContent branch from here on pairs its type code with the proto class
                    // that the matching branch of convertCustomContent parses.
                    MsgType.FLIPPED_INVITE -> {
                        message.content = AppContent(
                            ChatTypes.emojiChat,
                            MessageNano.toByteArray(msg.flippedInviteInfo?.covertToInviteMsg())
                        )

                        buildCliendExtendInfo(
                            message, isOfficialSend = true, receiverNotReplyMsgNum = msg.receiverNotReplyMsgNum,
                            systemMsgTriggerType = msg.systemMsgTriggerType, isInterceptBySendTimes = true, round = round,
                            imBizType = msg.imBizType,
                            notPopUpForNoChatCard = msg.notPopUpForNoChatCard
                            ,msg = msg,isRevoke= isRevoke
                        )
                    }
                    MsgType.UNBLOCK_VIDEO -> {
                        message.content = AppContent(
                            ChatTypes.redPacketChat,
                            MessageNano.toByteArray(msg.unblockVideoInfo?.convertToOneToOneVideoInviteMsg())
                        )

                        buildCliendExtendInfo(
                            message, isOfficialSend = true, receiverNotReplyMsgNum = msg.receiverNotReplyMsgNum,
                            systemMsgTriggerType = msg.systemMsgTriggerType, isInterceptBySendTimes = true, round = round,
                            imBizType = msg.imBizType,
                            notPopUpForNoChatCard = msg.notPopUpForNoChatCard,msg = msg,isRevoke= isRevoke
                        )
                    }


                    // Sent as plain Text and marked with clientMessageType voiceType;
                    // convertContent uses that mark to rebuild chatRecordInfo.
                    // chatRecordLastMsgTime travels in the client bean.
                    MsgType.CHAT_RECORD -> {
                        message.content = Text(msg.chatRecordInfo?.chatRecord)

                        buildCliendExtendInfo(
                            message, isOfficialSend = true, clientMessageType = ChatTypes.voiceType,
                            systemMsgTriggerType = msg.systemMsgTriggerType, isInterceptBySendTimes = false, round = -1,
                            imBizType = 1, notPopUpForNoChatCard = false, chatRecordLastMsgTime = msg.chatRecordLastMsgTime
                            ,msg = msg,isRevoke= isRevoke
                        )
                    }

                    // round -1 and imBizType 1 are fixed, so no round is written and the business
                    // type ignores msg.imBizType.
                    MsgType.VIDEO_CHAT -> {
                        message.content = AppContent(
                            ChatTypes.linkChat,
                            MessageNano.toByteArray(msg.videoChatInfo?.covertToMediaChatConclusionMsg())
                        )

                        buildCliendExtendInfo(
                            message, isOfficialSend = true, systemMsgTriggerType = msg.systemMsgTriggerType, isInterceptBySendTimes = false, round = -1,
                            imBizType = 1, notPopUpForNoChatCard = false
                            ,msg = msg,isRevoke= isRevoke
                        )
                    }
                    MsgType.SHAREROOM -> {
                        message.content = AppContent(
                            ChatTypes.transferChat,
                            MessageNano.toByteArray(msg.shareInfo?.convertToShareMsg())
                        )

                        buildCliendExtendInfo(
                            message, isOfficialSend = true, receiverNotReplyMsgNum = msg.receiverNotReplyMsgNum,
                            systemMsgTriggerType = msg.systemMsgTriggerType, isInterceptBySendTimes = false, round = -1,
                            imBizType = 1, notPopUpForNoChatCard = msg.notPopUpForNoChatCard
                            ,msg = msg,isRevoke= isRevoke
                        )
                    }
                    MsgType.FAMILY_INVITE -> {
                        message.content = AppContent(
                            ChatTypes.statusDeleted,
                            MessageNano.toByteArray(msg.groupChatMsgInfo?.covertToGroupChatInviteMsg())
                        )

                        buildCliendExtendInfo(
                            message, isOfficialSend = true, receiverNotReplyMsgNum = msg.receiverNotReplyMsgNum,
                            systemMsgTriggerType = msg.systemMsgTriggerType, isInterceptBySendTimes = false, round = -1,
                            imBizType = 1, notPopUpForNoChatCard = msg.notPopUpForNoChatCard
                            ,msg = msg,isRevoke= isRevoke
                        )
                    }
                    MsgType.DYNAMIC_IMG -> {
                        message.content = AppContent(
                            ChatTypes.stickerChat,
                            MessageNano.toByteArray(msg.dynamicImgInfo?.convertToDynamicPlayMsg())
                        )

                        buildCliendExtendInfo(
                            message, isOfficialSend = true, systemMsgTriggerType = msg.systemMsgTriggerType, isInterceptBySendTimes = false, round = -1,
                            imBizType = 1, notPopUpForNoChatCard = msg.notPopUpForNoChatCard
                            ,msg = msg,isRevoke= isRevoke
                        )
                    }
                    MsgType.DYNAMIC_MSG -> {
                        message.content = AppContent(
                            ChatTypes.statusOffline,
                            MessageNano.toByteArray(msg.dynamicInfo?.convertToDynamicMsg())
                        )

                        buildCliendExtendInfo(
                            message, isOfficialSend = true, receiverNotReplyMsgNum = msg.receiverNotReplyMsgNum,
                            systemMsgTriggerType = msg.systemMsgTriggerType, isInterceptBySendTimes = true, round = -1,
                            imBizType = 1, notPopUpForNoChatCard = msg.notPopUpForNoChatCard
                            ,msg = msg,isRevoke= isRevoke
                        )
                    }
                    MsgType.SWEET_KISS -> {
                        message.content = AppContent(
                            ChatTypes.statusBusy,
                            MessageNano.toByteArray(msg.sweetKissInfo?.convertToDynamicMsg())
                        )

                        buildCliendExtendInfo(
                            message, isOfficialSend = true, systemMsgTriggerType = msg.systemMsgTriggerType, isInterceptBySendTimes = false, round = round,
                            imBizType = 1, notPopUpForNoChatCard = msg.notPopUpForNoChatCard
                            ,msg = msg,isRevoke= isRevoke
                        )
                    }
                    // isOfficialSend is omitted, so this branch writes "false", while most other
                    // custom branches write "true".
                    MsgType.IM_GAME -> {
                        message.content = AppContent(
                            ChatTypes.statusHidden,
                            MessageNano.toByteArray(msg.imGameData?.convertToPb())
                        )

                        buildCliendExtendInfo(
                            message,
                            systemMsgTriggerType = msg.systemMsgTriggerType, isInterceptBySendTimes = true, round = round,
                            imBizType = 1, notPopUpForNoChatCard = msg.notPopUpForNoChatCard
                            ,msg = msg,isRevoke= isRevoke
                        )
                    }
                    // The stored proto is serialised directly, the reverse of the statusIdle
                    // branch in convertCustomContent.
                    MsgType.STATUS_CHANGE -> {
                        message.content = AppContent(
                            ChatTypes.statusIdle,
                            MessageNano.toByteArray(msg.statusChange)
                        )

                        //changeType 为 2 时按撤回处理
                        var withdraw = if (msg.statusChange?.changeType == RoomMsgStatusTask.CHANGE_WITHDRAW) true else isRevoke
                        // Only isOfficialSend, imBizType and the revoke flag are set; sourceType,
                        // round and the other options keep their defaults.
                        buildCliendExtendInfo(
                            message, isOfficialSend = true,
                            imBizType = 1,msg = msg,isRevoke= withdraw
                        )
                    }
                    MsgType.GIFT_INVITE -> {
                        message.content = AppContent(
                            ChatTypes.pollChat,
                            MessageNano.toByteArray(msg.giftInviteInfo?.convertToGiftInviteMsg())
                        )

                        buildCliendExtendInfo(
                            message, isOfficialSend = true, systemMsgTriggerType = msg.systemMsgTriggerType, isInterceptBySendTimes = true, round = round,
                            imBizType = 1, notPopUpForNoChatCard = msg.notPopUpForNoChatCard
                            ,msg = msg,isRevoke= isRevoke
                        )
                    }
                    MsgType.GUARD_INVITE -> {
                        message.content = AppContent(
                            ChatTypes.statusBanned,
                            MessageNano.toByteArray(msg.guardInviteInfo?.convertToGiftInviteMsg())
                        )

                        buildCliendExtendInfo(
                            message, isOfficialSend = true, systemMsgTriggerType = msg.systemMsgTriggerType, isInterceptBySendTimes = true,
                            imBizType = 1, notPopUpForNoChatCard = msg.notPopUpForNoChatCard
                            ,msg = msg,isRevoke= isRevoke
                        )
                    }
                    // isRevoke is not forwarded, so its default false applies and no withdrawData
                    // is written for this type.
                    MsgType.FAMILY_BOX -> {
                        message.content = AppContent(
                            ChatTypes.errorLimit,
                            MessageNano.toByteArray(msg.familyBox?.convert2Msg())
                        )

                        buildCliendExtendInfo(
                            message, isOfficialSend = true,
                            imBizType = 1,msg = msg
                        )
                    }
                    else -> {
                    }
                }
            } catch (e: Exception) {
                // Logged only; the partly filled message is still returned below instead of null.
                LogFacade.info(TAG, "convertMsgToMessage $e")
            }
            LogFacade.info(TAG, "convertMsgToMessage $message appExtra${message.appExtra}")
            // The same instance passed in is returned, so callers may keep using their own
            // reference.
            message
        }
    }
}
