/*
 * Maps message fields to and from Room column values. MsgType and MsgStatus are stored as their
 * string value, and the info objects and lists are stored as JSON text through JsonUtils. Each
 * "from" method writes a column and its matching "to" method reads it back. The nullable
 * converters turn null into a null column. On reading, they turn both null and an empty string
 * into null. The non-null converters pass the value straight to toJson or the parser.
 */
package com.dorvarex.girgir.im.data.entity

import androidx.room.TypeConverter
import com.dorvarex.girgir.framework.util.JsonUtils.parseJsonList
import com.dorvarex.girgir.framework.util.JsonUtils.parseJsonObject
import com.dorvarex.girgir.framework.util.JsonUtils.toJson
import com.dorvarex.girgir.im.data.entity.info.GiftInviteInfo
import com.dorvarex.girgir.im.data.entity.info.GuardInviteInfo
import com.dorvarex.girgir.im.data.entity.info.HighLightInfoBody
import com.dorvarex.girgir.im.data.entity.info.MedalInfo
import com.dorvarex.girgir.im.data.entity.info.VipLevelInfo
import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmStatic

/**
 * Room 类型转换：消息类型、消息状态及各类 JSON 字段
 */
object MsgTypeConverts {

    /**
     * Built once, under a lock, on first use, because values() returns a fresh array on every
     * call.
     */
    private val msgTypeValues by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MsgType.values() }

    @TypeConverter
    @JvmStatic
    fun toMsgType(msgType: String?):MsgType? {
        // A linear scan where the first constant whose value matches wins. A null or unknown
        // string falls through and returns null instead of throwing.
        msgTypeValues.forEach {
            if (it.value == msgType) {
                return it
            }
        }
        return null
    }

    /**
     * Stores the enum's value string, which toMsgType matches when the row is read back.
     */
    @TypeConverter
    @JvmStatic
    fun fromMsgType(msgType: MsgType):String = msgType.value

    private val msgStatusValues by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MsgStatus.values() }

    @TypeConverter
    @JvmStatic
    fun toMsgStatus(msgStatus: String?):MsgStatus? {
        // Works the same way as toMsgType: a null or unmatched string yields null.
        msgStatusValues.forEach {
            if (it.value == msgStatus) {
                return it
            }
        }
        return null
    }

    /**
     * Stores the status's value string, which toMsgStatus matches on read.
     */
    @TypeConverter
    @JvmStatic
    fun fromMsgStatus(msgType: MsgStatus):String = msgType.value

    @TypeConverter
    fun fromVipLevelInfo(vipLevelInfo: VipLevelInfo?): String? = if (vipLevelInfo == null) null else toJson(vipLevelInfo)

    /**
     * An empty string is treated like null, so a blank column reads back as no VipLevelInfo rather
     * than going to the parser.
     */
    @TypeConverter
    fun toVipLevelInfo(value: String?): VipLevelInfo? = if (value.isNullOrEmpty()) null else parseJsonObject(value, VipLevelInfo::class.java)

    @TypeConverter
    fun fromMedalList(list: List<MedalInfo>): String = toJson(list)

    /**
     * There is no null or empty check here, so the stored text goes straight to parseJsonList.
     */
    @TypeConverter
    fun toMedalList(value: String): List<MedalInfo> = parseJsonList(value, MedalInfo::class.java)

    @TypeConverter
    fun fromIMGiftInfoList(list: List<IMGiftInfo>): String = toJson(list)

    @TypeConverter
    fun toIMGiftInfoList(value: String): List<IMGiftInfo> = parseJsonList(value, IMGiftInfo::class.java)

    @TypeConverter
    fun fromIMGiftInfo(info: IMGiftInfo): String = toJson(info)


    @TypeConverter
    fun toIMGiftInfo(value: String): IMGiftInfo = parseJsonObject(value, IMGiftInfo::class.java)

    @TypeConverter
    fun fromHightLightList(list: List<HighLightInfoBody>): String = toJson(list)

    @TypeConverter
    fun toHightLightList(value: String): List<HighLightInfoBody> = parseJsonList(value, HighLightInfoBody::class.java)

    /**
     * Null writes a null column, and toGuardInviteInfo reads null or "" back as null.
     */
    @TypeConverter
    fun fromGuardInviteInfo(guardInviteInfo: GuardInviteInfo?): String? = if (guardInviteInfo == null) null else toJson(guardInviteInfo)


    @TypeConverter
    fun toGuardInviteInfo(value: String?): GuardInviteInfo? = if (value.isNullOrEmpty()) null else parseJsonObject(value, GuardInviteInfo::class.java)

    @TypeConverter
    fun fromGiftInviteInfo(giftInviteInfo: GiftInviteInfo): String = toJson(giftInviteInfo)

    @TypeConverter
    fun toGiftInviteInfo(value: String): GiftInviteInfo = parseJsonObject(value, GiftInviteInfo::class.java)

    @TypeConverter
    fun fromOnlineNoticeUserList(list: List<OnlineNoticeUser>): String = toJson(list)

    @TypeConverter
    fun toOnlineNoticeUserList(value: String): List<OnlineNoticeUser> = parseJsonList(value, OnlineNoticeUser::class.java)
}
