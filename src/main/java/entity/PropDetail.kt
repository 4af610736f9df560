/*
 * Stores a gift row with its JSON fields kept as text. toGiftInfo copies the plain columns and
 * parses expand, detail and pricingList. It then reads numberList and effectList from inside the
 * parsed detail. Parsing never throws: blank or malformed JSON gives a null expand or desc and
 * leaves the lists unset.
 */
package entity

import androidx.room.Entity
import com.lorranex.turnover.gift.bean.GiftInfo
import org.json.JSONArray
import org.json.JSONObject

/**
 * A gift's detail as the detail answer gives it (name, kind, desc JSON, pricing JSON, version),
 * cached per channel; idx is its place in the channel's list.
 */
@Entity(tableName = "prop_detail_data", primaryKeys = ["propId", "channelId"])
data class PropDetail(
    val propId: Int,
    val channelId: Int,
    val name: String,
    val type: Int,
    val visible: Boolean,
    val usable: Boolean,
    val expand: String,
    val detail: String,
    val description: String,
    val staticIcon: String,
    val priority: String,
    val usetype: String,
    val pricingList: String,
    val currencyAmount: String,
    val revenueAmount: String,
    val currencyType: Int,
    val userTypeLimit: Int,
    val version: Long,
    val createTime: Long,
    val tabId: Int,
    val idx: Int
) {
    /** The gift as the gift bar reads it; desc and expand are parsed from their JSON text. */
    fun toGiftInfo(): GiftInfo {
        val info = GiftInfo()
        info.propsId = propId
        info.usedChannel = channelId
        info.name = name
        info.type = type
        info.visible = visible
        info.usable = usable
        info.description = description
        info.staticIcon = staticIcon
        info.priority = priority
        info.usetype = usetype
        info.pricingListStr = pricingList
        info.userTypeLimit = userTypeLimit
        info.tabId = tabId
        info.expand = jsonObject(expand)
        // desc is parsed once and reused as the source of numberList and effectList below.
        val desc = jsonObject(detail)
        info.desc = desc
        // Entries that are not JSON objects are skipped, and a missing key reads as 0, false or an
        // empty string; for example, [{"currencyAmount":100},5] yields one Pricing of 100 with
        // currencyType 0.
        jsonArray(pricingList)?.let { array ->
            info.pricingList = (0 until array.length()).mapNotNull { array.optJSONObject(it) }.map {
                GiftInfo.Pricing().apply {
                    currencyAmount = it.optLong("currencyAmount")
                    revenueAmount = it.optLong("revenueAmount")
                    currencyType = it.optInt("currencyType")
                    userTypeLimit = it.optInt("userTypeLimit")
                }
            }
        }
        // numberList may sit in detail as a JSON array or as a string holding one, and either is
        // accepted.
        jsonArray(desc?.opt("numberList"))?.let { array ->
            info.numberList = (0 until array.length()).mapNotNull { array.optJSONObject(it) }.map {
                GiftInfo.Number().apply {
                    number = it.optInt("number")
                    priority = it.optString("priority")
                    this.desc = it.optString("desc")
                }
            }
        }
        // With no detail, or no effectList key, effectList is left unset.
        jsonArray(desc?.opt("effectList"))?.let { array ->
            info.effectList = (0 until array.length()).mapNotNull { array.optJSONObject(it) }.map {
                GiftInfo.Effect().apply {
                    level = it.optInt("level")
                    value = it.optInt("value")
                    isLarge = it.optBoolean("isLarge")
                    image = it.optString("image")
                    effectUrls = it.optString("effectUrls")
                    displayTime = it.optLong("displayTime")
                }
            }
        }
        return info
    }

    /**
     * Blank text gives null without parsing; text that is not a JSON object, such as an array,
     * also gives null.
     */
    private fun jsonObject(text: String): JSONObject? =
        if (text.isBlank()) null else runCatching { JSONObject(text) }.getOrNull()

    /**
     * Accepts an already parsed array, or text parsed here; anything else, including null or a
     * number, gives null.
     */
    private fun jsonArray(value: Any?): JSONArray? = when (value) {
        is JSONArray -> value
        is String -> if (value.isBlank()) null else runCatching { JSONArray(value) }.getOrNull()
        else -> null
    }
}
