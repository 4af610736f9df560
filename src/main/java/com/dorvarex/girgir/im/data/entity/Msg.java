/*
 * Maps one chat message to a Room row. The row has scalar columns for ids, routing, time and
 * status, plus one group of embedded columns for each content kind. The content setters decide
 * msgType: giving one non-null content sets msgType to the matching MsgType. The last non-null
 * content set therefore wins, while earlier contents stay in their own fields. Giving a setter
 * null stores null and leaves msgType as it was. The AppExtra fields sit beside the content and
 * never change msgType, and statusChange lives in memory only.
 */
package com.dorvarex.girgir.im.data.entity;

import androidx.annotation.NonNull;
import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import auth.UserSession;
import com.dorvarex.girgir.im.data.entity.info.FamilyGroupBox;
import com.dorvarex.girgir.im.data.entity.info.GiftGuideInfo;
import com.dorvarex.girgir.im.data.entity.info.GiftInviteInfo;
import com.dorvarex.girgir.im.data.entity.info.GroupChatInviteMsgInfo;
import com.dorvarex.girgir.im.data.entity.info.GuardInviteInfo;
import com.dorvarex.girgir.im.data.entity.info.HighLightInfo;
import com.dorvarex.girgir.im.data.entity.info.IMGameData;
import com.dorvarex.girgir.im.data.entity.info.IncomeInfo;
import com.dorvarex.girgir.im.data.entity.info.RichTextInfo;
import com.dorvarex.girgir.im.data.entity.info.UnblockVideoInfo;
import com.dorvarex.girgir.im.data.entity.info.VideoChatInfo;
import com.dorvarex.girgir.im.data.entity.info.VoucherExchange;
import com.yy.spf.proto.nano.SpfImcustom;

/**
 * 私聊消息。sessionUid 是对方的 uid；每种内容各占一组列，设置某种内容即定下 msgType。
 */
@Entity(tableName = "Msg", indices = {@Index("sessionUid"), @Index("uuid")})
public class Msg {
    // Room fills this in on insert. With autoGenerate, a value of 0 counts as unset, so a new Msg
    // keeps 0 until it is inserted and then takes the generated row id.
    @PrimaryKey(autoGenerate = true)
    private long msgId;

    // Indexed so a message can be looked up by uuid. It defaults to an empty string because the
    // column is non-null.
    private @NonNull String uuid = "";

    // Indexed so all of one session's messages can be selected without a full scan of the table.
    private long sessionUid;

    private long senderUid;

    private long recieveUid;

    private long insertTime;

    // Starts as UNKNOWN. It changes only through setMsgType, setUnknownMsgBytes or a content
    // setter given non-null content.
    private @NonNull MsgType msgType = MsgType.UNKNOWN;

    // Starts as SUCCESS, also for Msg(long uid). An outgoing message stays SUCCESS until setStatus
    // gives it another value, such as SENDING.
    private @NonNull MsgStatus status = MsgStatus.SUCCESS;

    // A column of the message itself, separate from the gift_giftStatus column that the embedded
    // IMGiftInfo also carries.
    private int giftStatus;

    private int previewHidden;

    // Defaults to 1 rather than 0 for every new Msg.
    private int imBizType = 1;

    private int sourceType;

    private int systemMsgTriggerType;

    private int receiverNotReplyMsgNum;

    private long chatRecordLastMsgTime;

    private long hmrTime;

    private boolean isOfficialSend;

    private boolean isSpecialFateSend;

    private boolean isFromTopic;

    private boolean notPopUpForNoChatCard;

    private boolean specialFateReceive;

    private boolean oldMsg;

    // Holds a payload that was not understood, kept as text. Setting it to non-null marks the
    // message UNKNOWN.
    private String unknownMsgBytes;

    // An embedded column is named by its prefix plus the inner field name, so TextInfo.content
    // becomes text_content. Room writes all of a group's columns as null when the field is null.
    // On reading, it gives back null only when all of those columns are null.
    @Embedded(prefix = "text_")
    private TextInfo textInfo;

    @Embedded(prefix = "image_")
    private ImageInfo imageInfo;

    @Embedded(prefix = "video_")
    private VideoInfo videoInfo;

    // AudioInfo's fields become the columns audio_url, audio_duration and audio_hasPlayed.
    @Embedded(prefix = "audio_")
    private AudioInfo audioInfo;

    // IMGiftInfo's @Ignore fields (type, isAutoAward, isAutoBuy) get no gift_ columns, so they
    // lose their values after a save and reload.
    @Embedded(prefix = "gift_")
    private IMGiftInfo giftInfo;

    // SystemMsgInfo's two properties become system_content and system_richTextContent.
    @Embedded(prefix = "system_")
    private SystemMsgInfo systemMsgInfo;

    @Embedded(prefix = "record_")
    private ChatRecordInfo chatRecordInfo;

    @Embedded(prefix = "highlight_")
    private HighLightInfo highLightInfo;

    @Embedded(prefix = "videochat_")
    private VideoChatInfo videoChatInfo;

    @Embedded(prefix = "income_")
    private IncomeInfo incomeInfo;

    @Embedded(prefix = "dynamicimg_")
    private DynamicImgInfo dynamicImgInfo;

    // FlippedInviteInfo, ShareInfo, DynamicInfo and SweetKissInfo each store only their received
    // flag, here as flipped_received.
    @Embedded(prefix = "flipped_")
    private FlippedInviteInfo flippedInviteInfo;

    @Embedded(prefix = "unblock_")
    private UnblockVideoInfo unblockVideoInfo;

    @Embedded(prefix = "giftguide_")
    private GiftGuideInfo giftGuideInfo;

    @Embedded(prefix = "richtext_")
    private RichTextInfo richTextInfo;

    // The only content embedded without a prefix, so PhotoTextInfo's columns keep their bare field
    // names in the table.
    @Embedded
    private PhotoTextInfo photoTextInfo;

    @Embedded(prefix = "share_")
    private ShareInfo shareInfo;

    @Embedded(prefix = "dynamic_")
    private DynamicInfo dynamicInfo;

    @Embedded(prefix = "sweetkiss_")
    private SweetKissInfo sweetKissInfo;

    @Embedded(prefix = "game_")
    private IMGameData imGameData;

    @Embedded(prefix = "giftinvite_")
    private GiftInviteInfo giftInviteInfo;

    // Not embedded, so it is stored as a single column rather than as a group of prefixed columns.
    private GuardInviteInfo guardInviteInfo;

    @Embedded(prefix = "voucher_")
    private VoucherExchange voucherExchangeMsg;

    @Embedded(prefix = "groupinvite_")
    private GroupChatInviteMsgInfo groupChatMsgInfo;

    @Embedded(prefix = "familybox_")
    private FamilyGroupBox familyBox;

    // Kept in memory only, because Room ignores this field.
    @Ignore
    private SpfImcustom.StatusChangeMsg statusChange;

    // The AppExtra fields below are embedded like the contents, but their setters leave msgType
    // alone, so they can travel with any content.
    @Embedded(prefix = "textOrder")
    private AppExtra.ImTextOrderData imTextOrderData;

    @Embedded(prefix = "matchmaker_")
    private AppExtra.MatchMakerToastData matchMakerToastData;

    @Embedded(prefix = "paidvideo_")
    private AppExtra.PaidVideoRecordData paidVideoRecordData;

    @Embedded(prefix = "withdraw_")
    private AppExtra.WithdrawData withdrawData;

    @Embedded(prefix = "femalefirst_")
    private AppExtra.FemaleFirstSendData femaleFirstSendData;

    // Room builds the rows it reads through this constructor, since the other one is marked
    // @Ignore. Every field keeps its default until Room sets it.
    public Msg() {
    }

    /** A message of the signed-in user to the session with uid (its sender and receiver until said otherwise). */
    @Ignore
    public Msg(long uid) {
        // The sender comes from UserSession at the moment the Msg is built, not when it is sent.
        this.senderUid = UserSession.getUid();
        this.recieveUid = uid;
        // For a received message, these three fields must be set again, with sessionUid set to the
        // sender's uid.
        this.sessionUid = uid;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    @NonNull public String getUuid() {
        return uuid;
    }

    public void setUuid(@NonNull String uuid) {
        this.uuid = uuid;
    }

    public long getSessionUid() {
        return sessionUid;
    }

    public void setSessionUid(long sessionUid) {
        this.sessionUid = sessionUid;
    }

    public long getSenderUid() {
        return senderUid;
    }

    public void setSenderUid(long senderUid) {
        this.senderUid = senderUid;
    }

    public long getRecieveUid() {
        return recieveUid;
    }

    public void setRecieveUid(long recieveUid) {
        this.recieveUid = recieveUid;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    @NonNull public MsgType getMsgType() {
        return msgType;
    }

    // Sets the type directly and leaves every content field as it is. A later content setter given
    // non-null content replaces the type again.
    public void setMsgType(@NonNull MsgType msgType) {
        this.msgType = msgType;
    }

    @NonNull public MsgStatus getStatus() {
        return status;
    }

    public void setStatus(@NonNull MsgStatus status) {
        this.status = status;
    }

    public int getGiftStatus() {
        return giftStatus;
    }

    public void setGiftStatus(int giftStatus) {
        this.giftStatus = giftStatus;
    }

    public int getPreviewHidden() {
        return previewHidden;
    }

    public void setPreviewHidden(int previewHidden) {
        this.previewHidden = previewHidden;
    }

    public int getImBizType() {
        return imBizType;
    }

    public void setImBizType(int imBizType) {
        this.imBizType = imBizType;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getSystemMsgTriggerType() {
        return systemMsgTriggerType;
    }

    public void setSystemMsgTriggerType(int systemMsgTriggerType) {
        this.systemMsgTriggerType = systemMsgTriggerType;
    }

    public int getReceiverNotReplyMsgNum() {
        return receiverNotReplyMsgNum;
    }

    public void setReceiverNotReplyMsgNum(int receiverNotReplyMsgNum) {
        this.receiverNotReplyMsgNum = receiverNotReplyMsgNum;
    }

    public long getChatRecordLastMsgTime() {
        return chatRecordLastMsgTime;
    }

    public void setChatRecordLastMsgTime(long chatRecordLastMsgTime) {
        this.chatRecordLastMsgTime = chatRecordLastMsgTime;
    }

    public long getHmrTime() {
        return hmrTime;
    }

    public void setHmrTime(long hmrTime) {
        this.hmrTime = hmrTime;
    }

    public boolean isOfficialSend() {
        return isOfficialSend;
    }

    public void setOfficialSend(boolean isOfficialSend) {
        this.isOfficialSend = isOfficialSend;
    }

    public boolean isSpecialFateSend() {
        return isSpecialFateSend;
    }

    public void setSpecialFateSend(boolean isSpecialFateSend) {
        this.isSpecialFateSend = isSpecialFateSend;
    }

    public boolean isFromTopic() {
        return isFromTopic;
    }

    public void setFromTopic(boolean isFromTopic) {
        this.isFromTopic = isFromTopic;
    }

    public boolean getNotPopUpForNoChatCard() {
        return notPopUpForNoChatCard;
    }

    public void setNotPopUpForNoChatCard(boolean notPopUpForNoChatCard) {
        this.notPopUpForNoChatCard = notPopUpForNoChatCard;
    }

    public boolean getSpecialFateReceive() {
        return specialFateReceive;
    }

    public void setSpecialFateReceive(boolean specialFateReceive) {
        this.specialFateReceive = specialFateReceive;
    }

    public boolean getOldMsg() {
        return oldMsg;
    }

    public void setOldMsg(boolean oldMsg) {
        this.oldMsg = oldMsg;
    }

    public String getUnknownMsgBytes() {
        return unknownMsgBytes;
    }

    public void setUnknownMsgBytes(String unknownMsgBytes) {
        this.unknownMsgBytes = unknownMsgBytes;
        // Only non-null bytes switch msgType to UNKNOWN. Clearing them with null keeps whatever
        // type was set before.
        if (unknownMsgBytes != null) {
            this.msgType = MsgType.UNKNOWN;
        }
    }

    public TextInfo getTextInfo() {
        return textInfo;
    }

    // Every content setter below works this way. For example, setTextInfo(t) and then
    // setGiftInfo(g) leaves msgType at GIFT, with textInfo still t. A later setTextInfo(null)
    // stores null and keeps GIFT.
    public void setTextInfo(TextInfo textInfo) {
        this.textInfo = textInfo;
        if (textInfo != null) {
            this.msgType = MsgType.TEXT;
        }
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
        if (imageInfo != null) {
            this.msgType = MsgType.IMAGE;
        }
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
        if (videoInfo != null) {
            this.msgType = MsgType.VIDEO;
        }
    }

    public AudioInfo getAudioInfo() {
        return audioInfo;
    }

    public void setAudioInfo(AudioInfo audioInfo) {
        this.audioInfo = audioInfo;
        if (audioInfo != null) {
            this.msgType = MsgType.AUDIO;
        }
    }

    public IMGiftInfo getGiftInfo() {
        return giftInfo;
    }

    // Does not copy giftInfo's own giftStatus into this message's giftStatus; each one is set
    // separately.
    public void setGiftInfo(IMGiftInfo giftInfo) {
        this.giftInfo = giftInfo;
        if (giftInfo != null) {
            this.msgType = MsgType.GIFT;
        }
    }

    public SystemMsgInfo getSystemMsgInfo() {
        return systemMsgInfo;
    }

    public void setSystemMsgInfo(SystemMsgInfo systemMsgInfo) {
        this.systemMsgInfo = systemMsgInfo;
        if (systemMsgInfo != null) {
            this.msgType = MsgType.SYSTEM_MSG;
        }
    }

    public ChatRecordInfo getChatRecordInfo() {
        return chatRecordInfo;
    }

    public void setChatRecordInfo(ChatRecordInfo chatRecordInfo) {
        this.chatRecordInfo = chatRecordInfo;
        if (chatRecordInfo != null) {
            this.msgType = MsgType.CHAT_RECORD;
        }
    }

    public HighLightInfo getHighLightInfo() {
        return highLightInfo;
    }

    public void setHighLightInfo(HighLightInfo highLightInfo) {
        this.highLightInfo = highLightInfo;
        if (highLightInfo != null) {
            this.msgType = MsgType.HIGHLIGHT;
        }
    }

    public VideoChatInfo getVideoChatInfo() {
        return videoChatInfo;
    }

    public void setVideoChatInfo(VideoChatInfo videoChatInfo) {
        this.videoChatInfo = videoChatInfo;
        if (videoChatInfo != null) {
            this.msgType = MsgType.VIDEO_CHAT;
        }
    }

    public IncomeInfo getIncomeInfo() {
        return incomeInfo;
    }

    public void setIncomeInfo(IncomeInfo incomeInfo) {
        this.incomeInfo = incomeInfo;
        if (incomeInfo != null) {
            this.msgType = MsgType.INCOME;
        }
    }

    public DynamicImgInfo getDynamicImgInfo() {
        return dynamicImgInfo;
    }

    public void setDynamicImgInfo(DynamicImgInfo dynamicImgInfo) {
        this.dynamicImgInfo = dynamicImgInfo;
        if (dynamicImgInfo != null) {
            this.msgType = MsgType.DYNAMIC_IMG;
        }
    }

    public FlippedInviteInfo getFlippedInviteInfo() {
        return flippedInviteInfo;
    }

    public void setFlippedInviteInfo(FlippedInviteInfo flippedInviteInfo) {
        this.flippedInviteInfo = flippedInviteInfo;
        if (flippedInviteInfo != null) {
            this.msgType = MsgType.FLIPPED_INVITE;
        }
    }

    public UnblockVideoInfo getUnblockVideoInfo() {
        return unblockVideoInfo;
    }

    public void setUnblockVideoInfo(UnblockVideoInfo unblockVideoInfo) {
        this.unblockVideoInfo = unblockVideoInfo;
        if (unblockVideoInfo != null) {
            this.msgType = MsgType.UNBLOCK_VIDEO;
        }
    }

    public GiftGuideInfo getGiftGuideInfo() {
        return giftGuideInfo;
    }

    public void setGiftGuideInfo(GiftGuideInfo giftGuideInfo) {
        this.giftGuideInfo = giftGuideInfo;
        if (giftGuideInfo != null) {
            this.msgType = MsgType.GIFT_GUIDE;
        }
    }

    public RichTextInfo getRichTextInfo() {
        return richTextInfo;
    }

    public void setRichTextInfo(RichTextInfo richTextInfo) {
        this.richTextInfo = richTextInfo;
        if (richTextInfo != null) {
            this.msgType = MsgType.RICH_TEXT;
        }
    }

    public PhotoTextInfo getPhotoTextInfo() {
        return photoTextInfo;
    }

    public void setPhotoTextInfo(PhotoTextInfo photoTextInfo) {
        this.photoTextInfo = photoTextInfo;
        if (photoTextInfo != null) {
            this.msgType = MsgType.PHOTO_TEXT;
        }
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
        if (shareInfo != null) {
            this.msgType = MsgType.SHAREROOM;
        }
    }

    public DynamicInfo getDynamicInfo() {
        return dynamicInfo;
    }

    public void setDynamicInfo(DynamicInfo dynamicInfo) {
        this.dynamicInfo = dynamicInfo;
        if (dynamicInfo != null) {
            this.msgType = MsgType.DYNAMIC_MSG;
        }
    }

    public SweetKissInfo getSweetKissInfo() {
        return sweetKissInfo;
    }

    public void setSweetKissInfo(SweetKissInfo sweetKissInfo) {
        this.sweetKissInfo = sweetKissInfo;
        if (sweetKissInfo != null) {
            this.msgType = MsgType.SWEET_KISS;
        }
    }

    public IMGameData getImGameData() {
        return imGameData;
    }

    public void setImGameData(IMGameData imGameData) {
        this.imGameData = imGameData;
        if (imGameData != null) {
            this.msgType = MsgType.IM_GAME;
        }
    }

    public GiftInviteInfo getGiftInviteInfo() {
        return giftInviteInfo;
    }

    public void setGiftInviteInfo(GiftInviteInfo giftInviteInfo) {
        this.giftInviteInfo = giftInviteInfo;
        if (giftInviteInfo != null) {
            this.msgType = MsgType.GIFT_INVITE;
        }
    }

    public GuardInviteInfo getGuardInviteInfo() {
        return guardInviteInfo;
    }

    public void setGuardInviteInfo(GuardInviteInfo guardInviteInfo) {
        this.guardInviteInfo = guardInviteInfo;
        if (guardInviteInfo != null) {
            this.msgType = MsgType.GUARD_INVITE;
        }
    }

    public VoucherExchange getVoucherExchangeMsg() {
        return voucherExchangeMsg;
    }

    public void setVoucherExchangeMsg(VoucherExchange voucherExchangeMsg) {
        this.voucherExchangeMsg = voucherExchangeMsg;
        if (voucherExchangeMsg != null) {
            this.msgType = MsgType.VOUCHER_EXCHANGE;
        }
    }

    public GroupChatInviteMsgInfo getGroupChatMsgInfo() {
        return groupChatMsgInfo;
    }

    // A group chat invite maps to FAMILY_INVITE, because MsgType has no entry named for group
    // chats.
    public void setGroupChatMsgInfo(GroupChatInviteMsgInfo groupChatMsgInfo) {
        this.groupChatMsgInfo = groupChatMsgInfo;
        if (groupChatMsgInfo != null) {
            this.msgType = MsgType.FAMILY_INVITE;
        }
    }

    public FamilyGroupBox getFamilyBox() {
        return familyBox;
    }

    public void setFamilyBox(FamilyGroupBox familyBox) {
        this.familyBox = familyBox;
        if (familyBox != null) {
            this.msgType = MsgType.FAMILY_BOX;
        }
    }

    public SpfImcustom.StatusChangeMsg getStatusChange() {
        return statusChange;
    }

    // Sets STATUS_CHANGE like the other setters. Because statusChange is not stored, a message
    // read back from the table can have msgType STATUS_CHANGE while statusChange is null.
    public void setStatusChange(SpfImcustom.StatusChangeMsg statusChange) {
        this.statusChange = statusChange;
        if (statusChange != null) {
            this.msgType = MsgType.STATUS_CHANGE;
        }
    }

    public AppExtra.ImTextOrderData getImTextOrderData() {
        return imTextOrderData;
    }

    public void setImTextOrderData(AppExtra.ImTextOrderData imTextOrderData) {
        this.imTextOrderData = imTextOrderData;
    }

    public AppExtra.MatchMakerToastData getMatchMakerToastData() {
        return matchMakerToastData;
    }

    public void setMatchMakerToastData(AppExtra.MatchMakerToastData matchMakerToastData) {
        this.matchMakerToastData = matchMakerToastData;
    }

    public AppExtra.PaidVideoRecordData getPaidVideoRecordData() {
        return paidVideoRecordData;
    }

    public void setPaidVideoRecordData(AppExtra.PaidVideoRecordData paidVideoRecordData) {
        this.paidVideoRecordData = paidVideoRecordData;
    }

    public AppExtra.WithdrawData getWithdrawData() {
        return withdrawData;
    }

    public void setWithdrawData(AppExtra.WithdrawData withdrawData) {
        this.withdrawData = withdrawData;
    }

    public AppExtra.FemaleFirstSendData getFemaleFirstSendData() {
        return femaleFirstSendData;
    }

    public void setFemaleFirstSendData(AppExtra.FemaleFirstSendData femaleFirstSendData) {
        this.femaleFirstSendData = femaleFirstSendData;
    }

    @Override
    public String toString() {
        // Prints only ids, routing, type, status and time, so the string contains no message
        // content.
        return "Msg{msgId=" + msgId + ", uuid=" + uuid + ", session=" + sessionUid + ", " + senderUid + "->" + recieveUid
                + ", type=" + msgType + ", status=" + status + ", time=" + insertTime + "}";
    }
}
