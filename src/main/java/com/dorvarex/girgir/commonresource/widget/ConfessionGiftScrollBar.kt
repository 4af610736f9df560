/*
 * Shows confession gift notices one at a time in a marquee bar, with sender and receiver avatars,
 * highlighted names and a tail icon. The nested UIData turns protocol messages into display
 * records, and when the current user is in neither role it replaces privacy-enabled parties with
 * random robot profiles. A DataSupplier set from outside feeds the bar: initShow makes it visible
 * and pulls the first record, and each time the marquee finishes scrolling onTextScrollFinish
 * pulls the next one, so the loop keeps going until the supplier is missing or returns null, which
 * hides the bar. Each record shown is reported to the IHiido analytics service once per distinct
 * record, and the perform_style attribute (HOME or ROOM) picks the icon layout and the event ids.
 */
package com.dorvarex.girgir.commonresource.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spanned
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import axis.ServiceHub
import app.log.LogFacade
import auth.UserSession
import com.girgir.proto.nano.GirgirNotice
import com.dorvarex.girgir.commonresource.R
import com.dorvarex.girgir.framework.glide.loadImage
import com.dorvarex.girgir.framework.util.ResourceHelper
import com.dorvarex.girgir.framework.util.ScreenUtils
import com.dorvarex.girgir.framework.util.ViewLayoutUtils
import com.dorvarex.girgir.framework.widget.AvatarView
import com.dorvarex.girgir.framework.widget.ClickUtils
import com.dorvarex.girgir.framework.widget.MarqueeTextView
import com.dorvarex.girgir.hiido.api.IHiido

class ConfessionGiftScrollBar(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), MarqueeTextView.OnScrollTextFinishListener {

    companion object {

        /**
         * Display record for one notice. Only the avatars, names, type and expiredDate take part
         * in equality and hashing, so two records that differ only in content, icon, loop count or
         * uids count as the same notice for show reporting.
         */
        class UIData(
                var senderAvatar: String,
                var receiverAvatar: String,
                var senderName: String,
                var receiverName: String,
                val content: String,
                val tailIcon: String,
                val type: Int,
                var loopCount: Int,
                var expiredDate: Long,
                var selfData: Boolean,
                var senderUid: Long,
                var receiverUid: Long
        ) {
            companion object {

                /** Whether the current user sent or received the message. */
                fun isSelfData(message: GirgirNotice.ConfessionGiftMessage): Boolean {
                    // Only the first two user entries are checked, which fromMessage treats as
                    // sender and receiver; null entries never match.
                    val current = UserSession.currentUid()
                    return message.userInfos.take(2).any { it?.uid == current }
                }

                /**
                 * Reads the sender from userInfos[0] and the receiver from userInfos[1], using
                 * empty strings and uid 0 when an entry is missing. Returns null only when the
                 * current user is not involved and either robot list is null or empty, even if
                 * neither party has privacy turned on.
                 */
                fun fromMessage(message: GirgirNotice.ConfessionGiftMessage, looperCount: Int, selfData: Boolean? = false, femaleRobotList: List<GirgirNotice.GiftUserInfo>? = mutableListOf(), maleRobotList: List<GirgirNotice.GiftUserInfo>? = mutableListOf()): UIData? {
                    val checkInfo = message.userInfos.getOrNull(0)
                    var sender = checkInfo?.avatarUrl ?: ""
                    var senderName = checkInfo?.nickName ?: ""
                    val checkInfo2 = message.userInfos.takeIf { it.size > 1 }?.getOrNull(1)
                    var receiver = checkInfo2?.avatarUrl ?: ""
                    var receiverName = checkInfo2?.nickName ?: ""

                    //与当前用户无关的数据，开启隐私的一方随机替换为机器人的昵称和头像
                    val current = UserSession.currentUid()
                    val isCurrentInvolved = checkInfo?.uid == current || checkInfo2?.uid == current
                    val senderOpenSwitch = checkInfo?.privacySwitch ?: false
                    val receiverOpenSwitch = checkInfo2?.privacySwitch ?: false
                    // Robot substitution happens only for notices about other users; the current
                    // user always sees the real names in their own notices.
                    if (!isCurrentInvolved) {
                        if (femaleRobotList.isNullOrEmpty() || maleRobotList.isNullOrEmpty()) {
                            return null
                        }

                        // A sender with privacy on gets a random male robot and a receiver with
                        // privacy on gets a random female robot. For example, if only the sender's
                        // switch is on, only senderAvatar and senderName change. The uids keep the
                        // real values either way.
                        if (senderOpenSwitch) {
                            maleRobotList.random().also {
                                sender = it?.avatarUrl ?: ""
                                senderName = it?.nickName ?: ""
                            }
                        }

                        if (receiverOpenSwitch) {
                            femaleRobotList.random().also {
                                receiver = it?.avatarUrl ?: ""
                                receiverName = it?.nickName ?: ""
                            }
                        }
                    }
                    return UIData(sender,
                            receiver,
                            senderName,
                            receiverName,
                            message.content ?: "",
                            message.icon ?: "",
                            message.msgType,
                            looperCount,
                            message.msgTime,
                            selfData ?: false,
                            checkInfo?.uid ?: 0,
                            checkInfo2?.uid ?: 0
                    )
                }

                /**
                 * Converts each message with selfData from isSelfData, and keeps the input order.
                 * Messages for which fromMessage returns null are dropped, so the result can be
                 * shorter than the input.
                 */
                fun convertList(messages: MutableList<GirgirNotice.ConfessionGiftMessage>, looperCount: Int, femaleRobotList: MutableList<GirgirNotice.GiftUserInfo>, maleRobotList: MutableList<GirgirNotice.GiftUserInfo>): MutableList<UIData> {
                    LogFacade.i(TAG, "covertList" + "received = ${messages.size} femaleRobot size = ${femaleRobotList.size} maleRobotList size = ${maleRobotList.size}.")
                    var outputList = mutableListOf<UIData>()
                    messages.forEach {
                        fromMessage(it, looperCount, selfData = isSelfData(it), femaleRobotList = femaleRobotList, maleRobotList = maleRobotList)?.let {
                            outputList.add(it)
                        }
                    }
                    return outputList
                }

            }

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as UIData

                if (senderAvatar != other.senderAvatar) return false
                if (receiverAvatar != other.receiverAvatar) return false
                if (senderName != other.senderName) return false
                if (receiverName != other.receiverName) return false
                if (type != other.type) return false
                if (expiredDate != other.expiredDate) return false

                return true
            }

            override fun hashCode(): Int {
                var result = senderAvatar.hashCode()
                result = 31 * result + receiverAvatar.hashCode()
                result = 31 * result + senderName.hashCode()
                result = 31 * result + receiverName.hashCode()
                result = 31 * result + type
                result = 31 * result + expiredDate.hashCode()
                return result
            }

            override fun toString(): String {
                return "UIData(senderAvatar='$senderAvatar', receiverAvatar='$receiverAvatar', senderName='$senderName', receiverName='$receiverName', content='$content', tailIcon='$tailIcon', type=$type, loopCount=$loopCount, expiredDate=$expiredDate, selfData=$selfData, senderUid=$senderUid, receiverUid=$receiverUid)"
            }

        }

        /**
         * Source of records for the bar. A null from getNextData is how the supplier signals that
         * nothing is left, and the bar then hides itself.
         */
        interface DataSupplier {

            fun getNextData(): UIData?

            fun dataSize(): Int

        }

        /**
         * Colour set per notice type: updateData uses ADVANCED for type 1 and NORMAL for any other
         * type.
         */
        enum class Style(val contentColor: Int, val nameColor: Int, val bgRes: Int, val avatarRingColor: Int) {
            NORMAL(Color.parseColor("#99000000"), Color.parseColor("#AC4242"), R.drawable.home_normal_love_gift_bg, Color.parseColor("#FFF0F0")),
            ADVANCED(Color.parseColor("#99000000"), Color.parseColor("#875733"), R.drawable.home_advanced_love_gift_bg, Color.parseColor("#FFEBBB"))
        }

        val TAG = "ConfessionGiftScrollBar"
    }

    /**
     * Values must match the integers of the perform_style XML attribute read in init; HOME is the
     * default when the attribute is absent.
     */
    enum class PerformStyle(val value: Int) {
        ROOM(0),
        HOME(1)
    }

    private val mRootView: View
    private val mRollText: MarqueeTextView
    /**
     * Records already reported by reportShowEvent; lookups depend on UIData.equals and hashCode.
     */
    private var mReportedItemData = mutableSetOf<UIData>()
    private var mDataSupplier: DataSupplier? = null
    private val targetStyle: Int

    /**
     * Guards rollTheText so repeated calls do not resume the marquee again until stopTheTextRoll
     * clears it.
     */
    private var hasRolled = false
    private var mRightBtnClickListener: (() -> Unit)? = null

    init {
        // The layout is inflated into this view before any findViewById call, so applyStyle at the
        // end of init can find notice_icon.
        mRootView = LayoutInflater.from(context).inflate(R.layout.home_notice_scrollbar_layout, this, true)
        mRollText = mRootView.findViewById(R.id.rolling_text)
        mRollText.setOnScrollTextFinishListener(this@ConfessionGiftScrollBar)
        // Sets the marquee's timing through setRndDuration; onTextScrollFinish later advances the
        // bar to the next record.
        mRollText.setRndDuration(6000)
        val array = context.obtainStyledAttributes(attrs, R.styleable.ConfessionGiftScrollBar)
        targetStyle = array.getInteger(R.styleable.ConfessionGiftScrollBar_perform_style, PerformStyle.HOME.value)
        array.recycle()
        applyStyle(targetStyle)
    }

    /**
     * Marquee callback that drives the loop. Each finished scroll fetches and shows the next
     * record from the supplier.
     */
    override fun onTextScrollFinish() {
        LogFacade.d(TAG, "onTextScrollFinish")
        showNextData()
    }


    fun rollTheText() {
        if (hasRolled) return
        LogFacade.i(TAG, "rollTheText")
        hasRolled = true
        mRollText?.resumeScroll()
    }

    fun stopTheTextRoll() {
        LogFacade.i(TAG, "stopTheTextRoll")
        hasRolled = false
        mRollText?.pauseScroll()
    }

    /**
     * Hides the bar instead of leaving stale text when there is no supplier or the supplier has no
     * more data. Otherwise it renders the record and then reports it.
     */
    fun showNextData() {
        val dataSupplier = mDataSupplier
        if (dataSupplier == null) {
            LogFacade.i(TAG, "Data Supplier is null, can't show data, hide self.")
            visibility = GONE
            return
        }

        val uiData = dataSupplier.getNextData()
        uiData ?: kotlin.run {
            LogFacade.i(TAG, "getNextData got null data, hide self.")
            visibility = GONE
            return
        }

        updateData(uiData)
        reportShowEvent(uiData)
    }

    fun hideSelf() {
        visibility = GONE
    }

    /**
     * Entry point that makes the bar visible and shows the first record; later records come from
     * onTextScrollFinish.
     */
    fun initShow() {
        visibility = VISIBLE
        showNextData()
    }

    fun setDataSupplier(supplier: DataSupplier) {
        this.mDataSupplier = supplier
    }
    fun setRightBtnClickListener(l: () -> Unit) {
        this.mRightBtnClickListener = l
    }

    /**
     * A null argument changes nothing. Views are refreshed on every call because the same bar is
     * reused for successive records.
     */
    fun updateData(uiData: UIData? = null) {
        LogFacade.d(TAG, "updateData with data $uiData.")
        uiData?.let {
            val style = if (it.type == 1) Style.ADVANCED else Style.NORMAL
            mRollText.text = buildNoticeText(it.senderName, it.receiverName, it.content, style)
            mRollText.setTextColor(style.contentColor)
            // The background is set only for types 0 and 1, so a record of any other type keeps
            // the previous record's background.
            if (it.type == 0) {
                setBackground(ResourceHelper.getDrawable(Style.NORMAL.bgRes))
            } else if (it.type == 1) {
                setBackground(ResourceHelper.getDrawable(Style.ADVANCED.bgRes))
            }

            // An avatar view is shown only when its URL is non-empty and is hidden otherwise, so a
            // missing sender or receiver never leaves the previous image in place.
            if (!TextUtils.isEmpty(it.senderAvatar)) {
                findViewById<AvatarView>(R.id.avatar_1).visibility = View.VISIBLE
                findViewById<AvatarView>(R.id.avatar_1).updateAvatarBorderColor(style.avatarRingColor)
                findViewById<AvatarView>(R.id.avatar_1).updateAvatarUrl(url = it.senderAvatar)
            } else {
                findViewById<AvatarView>(R.id.avatar_1).visibility = View.GONE
            }

            if (!TextUtils.isEmpty(it.receiverAvatar)) {
                findViewById<AvatarView>(R.id.avatar_2).visibility = View.VISIBLE
                findViewById<AvatarView>(R.id.avatar_2).updateAvatarBorderColor(style.avatarRingColor)
                findViewById<AvatarView>(R.id.avatar_2).updateAvatarUrl(url = it.receiverAvatar)
            } else {
                findViewById<AvatarView>(R.id.avatar_2).visibility = View.GONE
            }

            // 首页样式下显示消息自带的尾部icon
            if (targetStyle == PerformStyle.HOME.value) {
                if (!TextUtils.isEmpty(it.tailIcon)) {
                    findViewById<ImageView>(R.id.notice_icon).visibility = View.VISIBLE
                    loadImage(findViewById<ImageView>(R.id.notice_icon), it.tailIcon)
                } else {
                    findViewById<ImageView>(R.id.notice_icon).visibility = View.GONE
                }
            }
            // The click handler is reset on every update and calls whatever listener
            // setRightBtnClickListener set last; with none set, a click does nothing.
            ClickUtils.setOnClickListener(findViewById<ImageView>(R.id.notice_icon)){
                mRightBtnClickListener?.invoke()
            }

            // Scrolling is started here only while the marquee reports isFirst; after that,
            // scrolling continues through the finish callback.
            if (mRollText.isFirst) {
                mRollText.startScroll()
            }
        }
    }

    /**
     * Formats content with the sender name as the first placeholder and the receiver name as the
     * second. The sender span always covers 0 to senderName.length, so it assumes the sender name
     * comes first. Example: "%s gave %s a gift" with "Ann" and "Bo" gives "Ann gave Bo a gift",
     * with spans 0–3 and 9–11.
     */
    fun buildNoticeText(senderName: String, receiverName: String, content: String, style: Style): SpannableString? {
        var text = String.format(content, senderName, receiverName)
        val spannableString = SpannableString(text)
        spannableString.setSpan(ForegroundColorSpan(style.nameColor), 0, senderName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(StyleSpan(Typeface.BOLD), 0, senderName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Case-sensitive search for the first match of the receiver name; an empty receiver name
        // matches at 0 and gives an empty span.
        val spanStart = text.indexOf(receiverName, 0, false)
        // If the receiver name does not appear in the formatted text, only the sender name is
        // styled.
        if (spanStart == -1) {
            return spannableString
        }
        spannableString.setSpan(ForegroundColorSpan(style.nameColor), spanStart, (spanStart + receiverName.length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableString.setSpan(StyleSpan(Typeface.BOLD), spanStart, (spanStart + receiverName.length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    /**
     * Reports each distinct record once per bar instance. The record is added to the set before
     * the event is sent, and no event is sent when the IHiido service is not available.
     */
    fun reportShowEvent(uiData: UIData) {
        if (mReportedItemData.contains(uiData)) return
        val sender = "${uiData.senderUid}"
        val receiver = "${uiData.receiverUid}"
        val noticeType = "${uiData.type}"
        mReportedItemData.add(uiData)

        val eventId: String
        val pageId: String
        // Page and event ids depend only on the perform style; any style other than ROOM uses the
        // HOME pair.
        if (targetStyle == PerformStyle.ROOM.value) {
            pageId = "55002"
            eventId = "0001"
        } else {
            pageId = "53002"
            eventId = "0005"
        }

        ServiceHub.getService(IHiido::class.java)?.sendEvent(pageId, eventId, sender, receiver, noticeType)
    }

    /**
     * Integers that match neither PerformStyle value leave the icon in its layout state.
     */
    fun applyStyle(style: Int) {
        if (style == PerformStyle.HOME.value) {
            applyHomeIcon()
        } else if (style == PerformStyle.ROOM.value) {
            applyRoomIcon()
        }
    }

    /**
     * The room style widens the icon to 89dp and gives it a fixed drawable instead of the
     * per-message tail icon.
     */
    fun applyRoomIcon() {
        ViewLayoutUtils.setWidth(findViewById<ImageView>(R.id.notice_icon), ScreenUtils.dp2px(89).toFloat())
        findViewById<ImageView>(R.id.notice_icon).setImageResource(R.drawable.icon_room_confession_bar_want)
    }

    /**
     * The home style only narrows the icon to 20dp; its image comes from each record's tailIcon in
     * updateData.
     */
    fun applyHomeIcon() {
        ViewLayoutUtils.setWidth(findViewById<ImageView>(R.id.notice_icon), ScreenUtils.dp2px(20).toFloat())
    }

}
