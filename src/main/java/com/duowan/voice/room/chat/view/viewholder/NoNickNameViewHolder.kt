/*
 * Binds one row of the room's public chat list for four kinds of item (gift combo events, follow
 * notices, join-chat requests and room entrances), each shown as a single message text with the
 * names inline instead of in a separate nickname view. Every bind method first hides the separate
 * nickname views and stores its item in itemView.tag. When the data is usable, it then builds a
 * message string and fills a NickInfo with the sender and an optional receiver. It passes both to
 * setLabel, which turns the names into ClickNickSpan spans, shows or hides the VIP label and sets
 * the text. The avatar gets its URL, frame, check state and a click listener that hands the uid to
 * the callback given through setCallback. For combo events the gift icon loads asynchronously, and
 * the tag is compared when it arrives so a result for an item no longer bound is dropped.
 */
package com.duowan.voice.room.chat.view.viewholder

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import axis.ServiceHub
import log.LogUtil
import app.url.ChannelType2
import app.url.UrlConfig
import auth.UserSession
import com.duowan.voice.room.chat.view.PublicScreenView
import com.duowan.voice.videochat.R
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.framework.glide.GlideUtilsKt
import com.dorvarex.girgir.framework.util.BooleanUtils
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.widget.AvatarView
import com.dorvarex.girgir.framework.widget.CenteredImageSpan
import com.dorvarex.girgir.framework.widget.MedalContainerLayout
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.revenue.api.gift.ComboHitEvent
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject
import tv.athena.live.api.chatroom.BaseChatInfo
import tv.athena.live.api.chatroom.ChatExtendInfo
import tv.athena.live.component.business.chatroom.core.bean.ChatEntranceWaterInfo
import tv.athena.util.FP
import java.util.Locale

/**
 * Chat item view holder whose nickname is shown inside the message text.
 *
 */
class NoNickNameViewHolder(itemView: View, val itemType: Int) : RecyclerView.ViewHolder(itemView) {

    private val avatarView: AvatarView
    private val vipLabel: ImageView

    private val messageText: MessageTextView
    private val messageContainer: View

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Receives avatar taps; while it is null a tap only writes the log line.
     */
    private var callback: PublicScreenView.ClickCallback? = null

    /**
     * Returns the holder itself so the call can be chained after createHolder.
     */
    fun setCallback(callback: PublicScreenView.ClickCallback?): NoNickNameViewHolder {
        this.callback = callback
        return this
    }

    /**
     * The inflated row must provide all four ids, since each field is used without a null check.
     */
    init {
        avatarView = itemView.findViewById(R.id.iv_user_header)
        messageText = itemView.findViewById(R.id.tv_message)
        messageContainer = itemView.findViewById(R.id.message_container)
        vipLabel = itemView.findViewById(R.id.iv_vip_label)
    }

    /**
     * Holds the names and uids that setLabel makes clickable; the receiver part is used only when
     * recvNickName is non-empty and recvUid is above zero, so leaving recvUid at 0 omits it.
     */
    private inner class NickInfo {
        var senderNickName: String? = null
        var recvNickName: String? = null
        var senderUid: Long = 0L
        var recvUid: Long = 0
    }

    /**
     * Binds a gift combo event. dataObject must be a ComboHitEvent, because this cast is outside
     * any try and throws out of the method. The VIP label starts hidden, and setLabel shows it
     * again only if the event's JSON carries a medal URL.
     */
    @SuppressLint("StringFormatMatches")
    fun bindComboHitEvent(entity: ChatExtendInfo, position: Int) {
        hideNickNameViews()
        val eventComboHit = entity.dataObject as ComboHitEvent
        itemView.tag = entity
        val context = itemView.context
        vipLabel.visibility = View.GONE
        messageText.setTextColor(ContextCompat.getColor(context, R.color.text_52_ffec86))
        messageContainer.setBackgroundResource(R.drawable.bg_liveroom_chat_text)
        var sendName = eventComboHit.sendernickname
        val iconUrl: String? = eventComboHit.propsUrl
        // The uid fallback is never empty, so the check below passes for every event. The message
        // still uses sendernickname itself; the name link uses the fallback.
        if (TextUtils.isEmpty(sendName)) {
            sendName = eventComboHit.senderuid.toString()
            LogUtil.info(TAG, "sendNickName is null use uid sender = ${eventComboHit.senderuid}")
        }
        if (!TextUtils.isEmpty(sendName)) {
            // sendGiftType comes from the expend JSON; a parse failure keeps 0, which selects the
            // combo message.
            var sendGiftType = 0
            try {
                val jSONObject = JSONObject(eventComboHit.expend)
                sendGiftType = jSONObject.optInt("sendGiftType", 0)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // Type 15 yields an empty text, so no "__" marker is found below and no icon is
            // loaded.
            val giftMsg = if (sendGiftType == 15) {
                buildSpecialGiftMessage(context, eventComboHit)
            } else {
                buildComboMessage(context, eventComboHit)
            }
            val messageSB = SpannableStringBuilder(giftMsg)

            //设置昵称 点击
            var nickNameInfo = NickInfo()
            // setLabel looks for these names verbatim in giftMsg, so a name only becomes clickable
            // if it appears in the text exactly as given here.
            nickNameInfo.senderNickName = sendName
            nickNameInfo.senderUid = eventComboHit.senderuid
            nickNameInfo.recvNickName = eventComboHit.recvernickname
            nickNameInfo.recvUid = eventComboHit.recveruid

            //替换飞入礼物iconUrl
            val iconUrlIndex = giftMsg.indexOf("__")
            // The icon replaces the two-character "__" marker: if the marker starts at index 12,
            // the image span covers 12 to 14. Without a marker or an icon URL, the text is bound
            // at once without an icon.
            if (iconUrlIndex >= 0 && !FP.isEmpty(iconUrl)) {
                GlideUtilsKt.loadBitmap(context, iconUrl, BooleanUtils.dpToPx(20), BooleanUtils.dpToPx(20),object : GlideUtilsKt.IImageCallBack<Bitmap?> {
                    override fun onLoadSucceeded(resource: Bitmap?) {
                        // The tag was set to this entity at the start of the bind, and any later
                        // bind replaces it. A mismatch means the row now shows another item, so
                        // this late result must not touch it.
                        if (itemView.tag !== entity) return
                        val size = ScreenUtils.dip2px( 20)
                        val drawable = BitmapDrawable(context.resources, resource)
                        drawable.setBounds(0, 0, size, size)
                        val imageSpan = CenteredImageSpan(drawable)
                        messageSB.setSpan(imageSpan, iconUrlIndex, iconUrlIndex + 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

                        // messageSB reaches setLabel as a SpannableStringBuilder, so the image
                        // span just set is kept and the nickname spans are added to the same
                        // builder.
                        rebindComboAvatar(eventComboHit, messageSB, giftMsg, context, nickNameInfo)
                    }

                    // The text and avatar are bound without the icon.
                    override fun onLoadFailed() {
                        LogUtil.errorMessage(TAG,"onLoadFailed()")
                        if (itemView.tag === entity) rebindComboAvatar(eventComboHit, messageSB, giftMsg, context, nickNameInfo)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                        if (itemView.tag !== entity) return
                        // The bitmap is being released, so every span, including the icon, is
                        // removed and the text is bound again without the picture; the rebind adds
                        // the nickname spans back.
                        messageSB.clearSpans()
                        rebindComboAvatar(eventComboHit, messageSB, giftMsg, context, nickNameInfo)
                    }

                })
            } else {
                rebindComboAvatar(eventComboHit, messageSB, giftMsg, context, nickNameInfo)
            }
            // The listener uses senderuid whatever name is displayed.
            setAvatarClickListener(avatarView, eventComboHit.senderuid)
        }
    }

    /**
     * Reads the sender's avatar, frame and medal URLs from expend; unparsable JSON becomes an
     * empty object, so each lookup then gives an empty string. It can run more than once per bind:
     * directly or from the load callback, and again when the image is cleared.
     */
    private fun rebindComboAvatar(comboHitEvent: ComboHitEvent, messageSB: SpannableStringBuilder, giftMsg: String, context: Context, nickNameInfo: NickInfo) {
        try {
            val infoJson = try {
                JSONObject(comboHitEvent.expend)
            } catch (e: Exception) {
                e.printStackTrace()
                JSONObject()
            }
            val avatarUrl = infoJson.optString("senderAvatar")
            val avatarFrameUrl = infoJson.optString("senderAvatarFrame")
            val vipBadgeUrl = infoJson.optString("senderMedalUrl")
            // With a medal URL the sender's name uses text_76_ff3434, otherwise text_52_ffec86;
            // the receiver's name always uses text_52_ffec86.
            val mecColor = if (TextUtils.isEmpty(vipBadgeUrl)) R.color.text_52_ffec86 else R.color.text_76_ff3434
            setLabel(vipBadgeUrl, messageSB, giftMsg, context, nickNameInfo, mecColor)
            avatarView.updateAvatarAndFrameUrl(avatarUrl, avatarFrameUrl)
            // Only the current user's own avatar depends on the stored avatar status, and it is
            // checked when that status equals ChannelType2.getFirstType(). Every other avatar is
            // passed true.
            if (UserSession.currentUid() == comboHitEvent.senderuid) {
                avatarView.updateHeaderCheckState(getAvatarStatus() == ChannelType2.getFirstType())
            } else {
                avatarView.updateHeaderCheckState(true)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Binds a follow notice read from mInfoMap. Status "0" with an operator name shows
     * room_befollowed, and status "1" shows room_followspeaker with both names; any other status
     * keeps the empty string.
     */
    fun bindFollowInfo(infoObject: ChatExtendInfo?) {
        hideNickNameViews()
        try {
            // Setting the tag before the null check means a null item still replaces the previous
            // item's tag, so a pending combo image callback sees the mismatch.
            itemView.tag = infoObject
            val context = itemView.context
            // A null item or an empty status returns here, after the nickname views are hidden but
            // before any other view is changed.
            infoObject ?: return
            val followStatus = infoObject.mInfoMap.get(ChatStyleKey.FOLLOW_STATUS)
            if (TextUtils.isEmpty(followStatus)) {
                return
            }
            val operateNickName = infoObject.mInfoMap.get(ChatStyleKey.FOLLOW_OPERATE_NICK)
            var messageSB: String? = ""
            if (followStatus == "0" && !TextUtils.isEmpty(operateNickName)) {
                messageSB = context.getString(R.string.room_befollowed, operateNickName)
                // The plain text is shown right away, so it stays visible if a later step throws
                // before setLabel replaces it with the spanned version.
                messageText.setText(context.getString(R.string.room_befollowed, operateNickName))
            }


            try {
                if (followStatus == "1") {
                    val followNiceName = infoObject.mInfoMap.get(ChatStyleKey.FOLLOW_BE_FOLLOW_NICK)
                    messageText.setText(context.getString(R.string.room_followspeaker, operateNickName, followNiceName))
                    messageSB = context.getString(R.string.room_followspeaker, operateNickName, followNiceName)
                }
                messageContainer.setBackgroundResource(R.drawable.bg_liveroom_chat_text)

                val operateAvatarUrl = infoObject.mInfoMap.get(ChatStyleKey.FOLLOW_OPERATE_AVATAR)
                // An empty avatar URL is passed to the avatar view as null.
                val avatarUrl = if (TextUtils.isEmpty(operateAvatarUrl)) {
                    null
                } else {
                    operateAvatarUrl
                }
                val avatarFrameUrl = infoObject.mInfoMap.get(ChatStyleKey.FOLLOW_OPERATE_AVATAR_FRAME)
                val vipMedalUrl = infoObject.mInfoMap.get(ChatStyleKey.FOLLOW_VIP_MEDAL)
                val nickColor = if (!TextUtils.isEmpty(vipMedalUrl)) R.color.text_76_ff3434 else R.color.text_52_ffec86
                // The message body always uses the default color; nickColor applies only to the
                // sender's name span.
                messageText.setTextColor(ContextCompat.getColor(context, R.color.text_52_ffec86))
                //设置 昵称 点击事件
                val nickNameInfo = NickInfo()
                nickNameInfo.senderNickName = infoObject.mInfoMap.get(ChatStyleKey.FOLLOW_OPERATE_NICK) ?: ""
                // java.lang.Long.valueOf throws on a missing or non-numeric uid; the inner catch
                // logs it, and the label, avatar and click listener are left as the earlier bind
                // set them.
                nickNameInfo.senderUid = java.lang.Long.valueOf(infoObject.mInfoMap.get(ChatStyleKey.FOLLOW_OPERATE_UID))
                if (followStatus == "1") {
                    nickNameInfo.recvNickName = infoObject.mInfoMap.get(ChatStyleKey.FOLLOW_BE_FOLLOW_NICK)
                    // A receiver is added only for status "1", the only text that names one.
                    nickNameInfo.recvUid = java.lang.Long.valueOf(infoObject.mInfoMap.get(ChatStyleKey.FOLLOW_BE_FOLLOW_UID))
                }
                // The same string goes in as both arguments, so setLabel builds a fresh builder
                // from it, and the name positions it finds match the displayed text.
                setLabel(vipMedalUrl, messageSB, messageSB, context, nickNameInfo, nickColor)

                setAvatarClickListener(avatarView, java.lang.Long.valueOf(infoObject.mInfoMap.get(ChatStyleKey.FOLLOW_OPERATE_UID)))

                avatarView.updateAvatarAndFrameUrl(avatarUrl, avatarFrameUrl)
                if (UserSession.currentUid() == nickNameInfo.senderUid) {
                    avatarView.updateHeaderCheckState(getAvatarStatus() == ChannelType2.getFirstType())
                } else {
                    avatarView.updateHeaderCheckState(true)
                }
            } catch (e: Throwable) {
                LogUtil.errorMessage(TAG,"onBindFollowHolder error = $e")
            }
        } catch (e: Throwable) {
            LogUtil.errorMessage(TAG,"onBindFollowHolder error = $e")
        }
    }

    /**
     * Returns the current user's avatarStatus. If the user service or current user info is
     * missing, the !! throws and ChannelType2.getFirstType() is kept, which makes the user's own
     * avatar count as checked.
     */
    private fun getAvatarStatus(): Int {
        var checkStatus = ChannelType2.getFirstType()
        try {
            val userService = ServiceHub.getService(IUserService::class.java)!!
            val userInfo = userService.getCurrentUserInfo()!!
            checkStatus = userInfo.avatarStatus
        } catch (e: Throwable) {
            LogUtil.info(TAG, "getCheckStatus error = $e")
        }
        return checkStatus
    }

    /**
     * Binds a join-chat request. Beyond hiding the nickname views and setting the tag, nothing
     * happens unless dataObject is a GirgirUser.UserInfo, and any error is only logged.
     */
    fun bindApplyLink(obj: ChatExtendInfo?) {
        hideNickNameViews()
        itemView.tag = obj
        try {
            val context = itemView.context
            obj?.let {
                if (obj.dataObject is GirgirUser.UserInfo) {
                    val user = obj.dataObject as GirgirUser.UserInfo
                    messageContainer.setBackgroundResource(R.drawable.bg_liveroom_chat_text)
                    var vipMedal = ""
                    // vipMedal stays empty without vipLevelInfo or when no badge URL comes back;
                    // that selects the plain name color and hides the VIP label.
                    user.vipLevelInfo?.let {
                        vipMedal = UrlConfig.getVipBadgeUrl(user.vipLevelInfo) ?: ""
                    }
                    // Only the first avatar frame is used; an empty frame list gives an empty URL.
                    val avatarFrameUrl = if (FP.isEmpty(user.avatarFrames)) "" else user.avatarFrames[0].frameUrl
                    messageText.setTextColor(ContextCompat.getColor(context, R.color.text_52_ffec86))
                    // The nickname leads the text, so setLabel finds it at index 0 unless the
                    // appended resource text also contains it.
                    val messageSB = "${user.nickName} ${context.getString(R.string.room_wanttojointhechat)}"
                    val nickNameColor = if (TextUtils.isEmpty(vipMedal)) R.color.text_52_ffec86 else R.color.text_76_ff3434
                    val nickNameInfo = NickInfo()
                    nickNameInfo.senderNickName = user.nickName
                    nickNameInfo.senderUid = user.uid
                    setLabel(vipMedal, messageSB = messageSB, repalceMessageSB = messageSB, context, nickNameInfo, nickNameColor)

                    setAvatarClickListener(avatarView, user.uid)

                    avatarView.updateAvatarAndFrameUrl(user.avatarUrl, avatarFrameUrl)
                    if (UserSession.currentUid() == user.uid) {
                        avatarView.updateHeaderCheckState(getAvatarStatus() == ChannelType2.getFirstType())
                    } else {
                        avatarView.updateHeaderCheckState(true)
                    }
                }
            }
        } catch (e: Throwable) {
            LogUtil.info(TAG, "onBindApplyLinkHolder error = $e")
        }
    }

    /**
     * Binds a room-entrance notice. A non-null item must be a ChatEntranceWaterInfo; otherwise the
     * cast throws and the outer catch only logs it.
     */
    fun bindEntranceWater(chatInfo: BaseChatInfo?) {
        hideNickNameViews()
        itemView.tag = chatInfo
        try {
            val context = itemView.context
            chatInfo?.let {
                chatInfo as ChatEntranceWaterInfo
                val nickName = chatInfo.nikeName
                messageContainer.setBackgroundResource(R.drawable.bg_liveroom_chat_text)
                val infoMap = hashMapOf<String?, String?>()
                if (!TextUtils.isEmpty(chatInfo.extend)) {
                    // extend is a JSON object of string values parsed with Gson and read with the
                    // FOLLOW_* keys for the avatar, frame and medal; a parse error skips the rest
                    // of the bind.
                    val extendMap: Map<String?, String?> = Gson().fromJson(chatInfo.extend, object : TypeToken<Map<String?, String?>?>() {}.type)
                    infoMap.putAll(extendMap)
                }
                val operateAvatarUrl = infoMap.get(ChatStyleKey.FOLLOW_OPERATE_AVATAR)
                var avatarUrl = if (TextUtils.isEmpty(operateAvatarUrl)) {
                    null
                } else {
                    operateAvatarUrl
                }

                val vipMedalUrl = infoMap.get(ChatStyleKey.FOLLOW_VIP_MEDAL)
                val avatarFrameUrl = infoMap.get(ChatStyleKey.FOLLOW_OPERATE_AVATAR_FRAME)

                // Unlike the other binds, the whole text, not only the name, takes text_76_ff3434
                // when a VIP medal URL is present.
                messageText.setTextColor(
                    if (!TextUtils.isEmpty(vipMedalUrl)) ContextCompat.getColor(context, R.color.text_76_ff3434)
                    else ContextCompat.getColor(context, R.color.text_52_ffec86)
                )

                val messageSB = context.getString(R.string.room_entertheroom, nickName)
                val nickNameInfo = NickInfo()
                nickNameInfo.senderNickName = chatInfo.nikeName
                nickNameInfo.senderUid = chatInfo.enterUid
                val nickNameColor = if (TextUtils.isEmpty(vipMedalUrl)) R.color.text_52_ffec86 else R.color.text_76_ff3434
                setLabel(vipMedalUrl, messageSB, messageSB, context, nickNameInfo, nickNameColor)

                setAvatarClickListener(avatarView, chatInfo.enterUid)
                avatarView.updateAvatarAndFrameUrl(avatarUrl, avatarFrameUrl)
                if (UserSession.currentUid() == nickNameInfo.senderUid) {
                    avatarView.updateHeaderCheckState(getAvatarStatus() == ChannelType2.getFirstType())
                } else {
                    avatarView.updateHeaderCheckState(true)
                }

                // The entrance medal goes into the medal container; when it is missing, addMedal
                // hides the container.
                addMedal(itemView, infoMap.get(ChatStyleKey.ENTRANCE_MEDAL))
            }
        } catch (e: Throwable) {
            LogUtil.info(TAG, "entrancewater error = $e")
        }
    }

    // Special gift messages are not built; an empty text is returned.
    private fun buildSpecialGiftMessage(context: Context, item: ComboHitEvent): String {
        return ""
    }

    /**
     * Formats with Locale.ENGLISH so numbers use ASCII digits whatever the device locale is. If
     * expend fails to parse, allPackagePrice stays -1 and isSendAllGuest stays false, which
     * selects one of the per-combo texts.
     */
    private fun buildComboMessage(context: Context, item: ComboHitEvent): String {
        val name = item.sendernickname
        var allPackagePrice = -1L
        var isSendAllGuest = false
        try {
            val jSONObject = JSONObject(item.expend)
            allPackagePrice = jSONObject.optLong("allPackagePrice", -1)
            // Only the value 1 counts as sending to all guests; the receiver's name is then
            // replaced by gift_send_all_mic_msg.
            val allGuest = jSONObject.optLong("isSendAllGuest", 0)
            isSendAllGuest = allGuest == 1L
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // A price of 0 or more selects the all-packages text, which carries the price instead of
        // the gift name.
        if (allPackagePrice > -1) {
            return String.format(Locale.ENGLISH, context.getString(R.string.gift_send_all_last_msg),
                    name,
                    allPackagePrice,
                    item.recvernickname)
        } else if (!item.isFinish) {
            // An unfinished combo uses the text without a total.
            return String.format(Locale.ENGLISH, context.getString(R.string.revenue_room_songli_liushui1), name, item.propsName,
                    if (isSendAllGuest) context.getString(R.string.gift_send_all_mic_msg) else item.recvernickname)
        } else {
            // A finished combo shows the total count: 3 hits of 10 each gives 30.
            return String.format(Locale.ENGLISH, context.getString(R.string.revenue_room_songli_liushui2), name, item.propsName, item.comboHits * item.count,
                    if (isSendAllGuest) context.getString(R.string.gift_send_all_mic_msg) else item.recvernickname)
        }
    }

    /**
     * The row also has a separate nickname view and colon; every bind hides both because the name
     * is part of the message text.
     */
    private fun hideNickNameViews() {
        itemView.findViewById<View>(R.id.tv_nick_name).visibility = View.GONE
        itemView.findViewById<View>(R.id.mao_hao).visibility = View.GONE
    }

    /**
     * Builds the spanned text and shows it. A String is replaced by a new builder made from
     * repalceMessageSB, while a SpannableStringBuilder is used as it is, keeping spans such as the
     * gift icon. repalceMessageSB is only searched for the names, so its text must match
     * messageSB's. A null sender name throws, is logged and leaves the text as it was.
     */
    private fun setLabel(vipLabelUrl: String?, messageSB: CharSequence?, repalceMessageSB: String?, context: Context, nickNameInfo: NickInfo, nickColor: Int) {
        try {
            var messageSpannable: SpannableStringBuilder? = null
            if (messageSB is String) {
                messageSpannable = SpannableStringBuilder(repalceMessageSB)
            } else if (messageSB is SpannableStringBuilder) {
                messageSpannable = messageSB
            }
            // The sender is found by its last occurrence and the receiver by its first: in a text
            // like "Tom followed Ann" the sender span covers 0 to 3 and the receiver 13 to 16.
            // Both spans go into the same builder, so fianSB ends up as that builder. A name not
            // found gives -1, and only that span fails.
            var fianSB = setNickNameSpan(messageSpannable, repalceMessageSB!!.lastIndexOf(nickNameInfo.senderNickName!!), nickNameInfo.senderNickName!!, nickNameInfo.senderUid, nickColor)
            if (!TextUtils.isEmpty(nickNameInfo.recvNickName) && nickNameInfo.recvUid > 0) {
                fianSB = setNickNameSpan(messageSpannable, repalceMessageSB.indexOf(nickNameInfo.recvNickName!!), nickNameInfo.recvNickName!!, nickNameInfo.recvUid, R.color.text_52_ffec86)
            }

            if (TextUtils.isEmpty(vipLabelUrl)) {
                vipLabel.visibility = View.GONE
            } else {
                // A medal URL loads into the VIP label beside the text; no URL hides the label.
                GlideUtilsKt.loadImage(vipLabel,vipLabelUrl)
                vipLabel.visibility = View.VISIBLE
            }
            messageText.text = fianSB
            BooleanUtils.refreshView(messageText)
        } catch (e: Throwable) {
            LogUtil.info(TAG, "setWidthLabel error = $e")
        }
    }

    /**
     * Shows one medal from the URL in the row's medal container.
     */
    private fun addMedal(view: View, imageUrl: String?) {
        val container: MedalContainerLayout = view.findViewById(R.id.medal_container)
        // A null or empty URL hides it.
        if (TextUtils.isEmpty(imageUrl)) {
            container.visibility = View.GONE
        } else {
            val dataItems = ArrayList<MedalContainerLayout.DataItem>()
            dataItems.add(MedalContainerLayout.DataItem(0, imageUrl, 0, 0, null))
            container.addMedal(dataItems)
            container.visibility = View.VISIBLE
        }
    }

    /**
     * Attaches a ClickNickSpan carrying the uid and color from startIndex to startIndex plus the
     * name's length, exclusive at both ends. A negative or out-of-range start, or a null builder,
     * makes setSpan throw; this is logged, and the builder is returned without that span.
     */
    private fun setNickNameSpan(messageSpannable: SpannableStringBuilder?, startIndex: Int, nickName: String, uid: Long, nickNameColor: Int): SpannableStringBuilder? {
        var messageSpannable = messageSpannable
        val endIndex = startIndex + nickName.length
        val nickNameClick = ClickNickSpan()
        nickNameClick.uid = uid
        nickNameClick.nickNameColor = nickNameColor
        try {
            messageSpannable!!.setSpan(nickNameClick, startIndex, endIndex,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Exception) {
            LogUtil.info("setSpan", "setOnClickNickName$e")
        }
        return messageSpannable
    }

    /**
     * 点击头像用户信息
     */
    private fun setAvatarClickListener(view: View, uid: Long) {
        // Each bind replaces the previous listener, so a tap always uses the uid captured by the
        // latest bind; a uid of 0 or less does nothing.
        view.setOnClickListener {
            if (uid > 0) {
                try {
                    LogUtil.info(TAG, "onClick uid = $uid")
                    callback?.setShowCardDialog(uid, 2)
                } catch (e: Throwable) {
                    LogUtil.info(TAG, "error e= ${e}")
                }
            }
        }
    }

    companion object {
        private const val TAG = "ExampleViewHolder"

        /**
         * Inflates with no parent, so the layout_* attributes on the layout's root are not applied
         * at inflation.
         */
        fun createHolder(context: Context?, itemType: Int): NoNickNameViewHolder {
            return NoNickNameViewHolder(View.inflate(context, R.layout.layout_nickname_less_item, null), itemType)
        }
    }
}
