/*
 * Turns compressed prop lists from the server into entity objects. Each payload is Base64-decoded,
 * inflated by ZLibUtil and read as a JSON array with one object per prop. parsePropSimpleData
 * builds PropSimple rows from the short list. parsePropDetailData takes such rows, looks each
 * detail up by prop id to copy its visibility and position, and merges the response's shared
 * effect and number lists into every prop's desc before building a PropDetail. Both methods catch
 * any exception, log it and return what was parsed so far.
 */
package com.lorranex.turnover.gift.utils

import android.util.Base64
import org.json.JSONArray
import logging.Logger
import entity.PropDetail
import entity.PropSimple
import proto.GetPropDetailByAppIdResponse

internal object PropParseUtil {

    /**
     *  道具详情数据解析
     *  一个propsId 一条对象数据
     *
     * @param response 从服务端获取的数据
     * @param usedChannel 业务线
     */
    fun parsePropDetailData(
        response: GetPropDetailByAppIdResponse, usedChannel: Int, propSimpleDbList: List<PropSimple>
    ): List<PropDetail> {
        // Filled in array order. It is returned as is on empty input or after a caught exception,
        // so a failure at the fifth element still returns the first four.
        val result = mutableListOf<PropDetail>()
        var currencyAmount = 0L
        var revenueAmount = 0L
        var currencyType = 0
        var userTypeLimit = 0
        try {
            val base64Decode = Base64.decode(response.compressedData, Base64.DEFAULT)
            val propsDetailListStr = ZLibUtil.decompress(base64Decode)
            // An empty decompressed string means there are no props, and the method returns before
            // any JSON parsing.
            if ("" == propsDetailListStr) {
                Logger.d("PropParseUtil", "parsePropDetailData : string is empty")
                return result
            }
            // Index of the stored simple rows by prop id. If two rows share an id, the later one
            // in propSimpleDbList wins.
            val map = HashMap<Int, PropSimple>(0)

            propSimpleDbList.forEach {
                map[it.propId] = it
            }
            val propDetailList = JSONArray(propsDetailListStr)
            if (propDetailList.length() > 0) {
                val size = propDetailList.length()
                for (i in 0 until size) {
                    // optJSONObject gives null for an element that is not an object. The next read
                    // then throws, and the catch returns the props built before it.
                    val propDetailJson = propDetailList.optJSONObject(i)
                    val propsId = propDetailJson.optInt("propsId")

                    // A prop with no stored simple row is treated as not visible.
                    val visible = map[propsId]?.visible?: false
                    // Without a stored row, the position falls back to the 1-based array index, so
                    // the third element (i = 2) gets 3.
                    val position = map[propsId]?.idx ?: i + 1
                    val descJsonObjectStr = propDetailJson.getJSONObject("desc")

                    // 将effectList数据放入desc
                    val commonEffectList = response.commonEffectList
                    // The shared lists go into every prop's desc only when non-empty. They are
                    // added before desc is serialized into detail below, so detail carries them.
                    if (commonEffectList.length > 0) {
                        descJsonObjectStr.put("effectList", commonEffectList)
                    }
                    // 将numberList数据放入desc
                    val commonNumberList = response.commonNumberList
                    if (commonNumberList.length > 0) {
                        descJsonObjectStr.put("numberList", commonNumberList)
                    }

                    // Reset for each prop, so one without a pricing list gets zeros instead of the
                    // previous prop's pricing.
                    currencyAmount = 0L
                    revenueAmount = 0L
                    currencyType = 0
                    userTypeLimit = 0
                    val pricingListStr = propDetailJson.optJSONArray("pricingList")
                    if (null != pricingListStr && pricingListStr.length() > 0) {
                        // Only the first pricing entry feeds the amount, currency and user-type
                        // fields. The full list is kept as text in pricingList.
                        val pricingListItemJson = pricingListStr.getJSONObject(0)
                        currencyAmount = pricingListItemJson.optLong("currencyAmount")
                        revenueAmount = pricingListItemJson.optLong("revenueAmount")
                        currencyType = pricingListItemJson.optInt("currencyType")
                        userTypeLimit = pricingListItemJson.optInt("userTypeLimit")
                    }

                    //服务端传的是带String类型，故先转成Boolean
                    val name = propDetailJson.optString("name")
                    val type = propDetailJson.optInt("type")
                    val ue = propDetailJson.optString("usable")
                    // usable is true only for the exact text true. Any other value, or a missing
                    // field, gives false.
                    val usable = (ue == "true")
                    val visibility = visible
                    val expand = response.expand
                    val detail = descJsonObjectStr.toString()
                    val description = descJsonObjectStr.optString("description")
                    val staticIcon = descJsonObjectStr.optString("staticIcon")
                    val priority = descJsonObjectStr.optString("priority")
                    val usetype = descJsonObjectStr.optString("usetype", "0")
                    // With no pricingList in the JSON, this holds the text null, from Kotlin's
                    // toString on a null reference.
                    val pricingList = pricingListStr.toString()
                    // Amounts are stored as decimal text, e.g. 1500L becomes "1500", or "0" when
                    // pricing is absent.
                    val currencyAmountStr = currencyAmount.toString()
                    val revenueAmountStr = revenueAmount.toString()


                    val version = propDetailJson.optLong("version")
                    val createTime = propDetailJson.optLong("createTime")

                    val tabId = propDetailJson.optInt("tabId")
                    val item = PropDetail(
                        propsId,
                        usedChannel,
                        name,
                        type,
                        visibility,
                        usable,
                        expand,
                        detail,
                        description,
                        staticIcon,
                        priority,
                        usetype,
                        pricingList,
                        currencyAmountStr,
                        revenueAmountStr,
                        currencyType,
                        userTypeLimit,
                        version,
                        createTime,
                        tabId,
                        position
                    )

                    result.add(item)
                }
            }
        } catch (e: Exception) {
            Logger.e("PropParseUtil", "parsePropSimpleData error.", e)
        }
        return result
    }


    /**
     *  道具简要数据解析
     */
    fun parsePropSimpleData(compressData: String, usedChannel: Int): List<PropSimple> {
        val result = mutableListOf<PropSimple>()
        try {
            val base64Decode = Base64.decode(compressData, Base64.DEFAULT)
            val propsSimpleListStr = ZLibUtil.decompress(base64Decode)
            if ("" == propsSimpleListStr) {
                Logger.d("PropParseUtil", "parsePropSimpleData : string is empty")
                return result
            }
            val propSimpleList = JSONArray(propsSimpleListStr)
            if (propSimpleList.length() > 0) {
                val size = propSimpleList.length()
                // Running 1-based counter advanced once per element, so the first prop gets 1 and
                // the tenth gets 10.
                var index = 1
                for (i in 0 until size) {
                    val propSimpleJson = propSimpleList.optJSONObject(i)
                    val propsId = propSimpleJson.optInt("propsId")
                    // visible becomes true only when its text equals true. A JSON boolean true
                    // also reads as that text through optString.
                    val str = propSimpleJson.optString("visible")
                    val version = propSimpleJson.optInt("version")
                    val item = PropSimple(
                        propsId, usedChannel, version, str == "true", index++
                    )
                    result.add(item)
                }
            }
        } catch (e: Exception) {
            Logger.e("PropParseUtil", "parsePropSimpleData error.", e)
        }
        return result
    }

}
