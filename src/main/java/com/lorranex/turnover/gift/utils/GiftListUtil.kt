/*
 * Turns a server payload of Base64 text wrapping zlib-compressed JSON into GiftInfo objects. The
 * text is decoded, inflated by ZLibUtil and parsed as a JSON array. Each element is then mapped
 * field by field, building its price, number and effect lists and sorting the last two in
 * ascending order. The channel, category and URL prefix passed in are stamped on every gift. Any
 * exception outside the inner guarded blocks is logged and stops parsing, and the method returns
 * the gifts built so far.
 */
package com.lorranex.turnover.gift.utils

import android.util.Base64
import com.lorranex.turnover.gift.bean.GiftInfo
import log.Logger
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Collections

object GiftListUtil {

  /**
   * 从Base64编码的压缩数据解析所有礼物信息
   *
   * @param compressData 里面包含了所有型号礼物的资源和数据
   * @param usedChannel 礼物使用渠道
   * @return 礼物信息集合
   */
  fun parseGiftList(compressData: String?, usedChannel: Int,
      urlPrefix: String?, liveCategoryId: Int = 0): MutableList<GiftInfo> {
    // Every exit returns this list, so a failure partway still hands back the gifts already added.
    val result: MutableList<GiftInfo> = ArrayList()
    try {
      // Text that is not valid Base64 throws here, and the outer catch turns that into an empty
      // result.
      val propsListStr: String = ZLibUtil.decompress(
          Base64.decode(
              compressData,
              Base64.DEFAULT
          )
      )
      if ("" == propsListStr) {
        Logger.d(TAG, "unCompressToStringZLib : string is empty")
        return result
      }
      Logger.v(TAG, "propsListStr = %s", propsListStr)
      val propsArray = JSONArray(propsListStr)
      if (propsArray.length() > 0) {
        val propsSize = propsArray.length()
        for (i in 0 until propsSize) {
          val giftInfo = GiftInfo()
          giftInfo.usedChannel = usedChannel
          // optJSONObject gives null for an element that is not an object. The next line then
          // throws, and the outer catch ends the loop, dropping that element and all later ones.
          val printJsonObject = propsArray.optJSONObject(i)
          giftInfo.propsId = printJsonObject.optInt("propsId")
          giftInfo.name = printJsonObject.optString("name")
          giftInfo.type = printJsonObject.optInt("type")
          // These flags are true only when the value reads "true". optString turns a JSON boolean
          // true into that text, while a missing key or any other value gives false.
          giftInfo.visible = printJsonObject.optString("visible") == "true"
          giftInfo.usable = printJsonObject.optString("usable") == "true"
          giftInfo.expand = printJsonObject.optJSONObject("expand")
          // desc is required: getJSONObject throws when it is missing, which ends the whole parse
          // as described above.
          val infoJson = printJsonObject.getJSONObject("desc")
          giftInfo.desc = infoJson
          giftInfo.description = infoJson.optString("description")
          giftInfo.staticIcon = infoJson.optString("staticIcon")
          giftInfo.priority = infoJson.optString("priority")
          giftInfo.urlPrefix = urlPrefix ?: ""
          // usetype falls back to "0" when desc lacks it.
          giftInfo.usetype = infoJson.optString("usetype", "0")

          //解析礼物的价格列表
          val pricingJsonArray = printJsonObject.optJSONArray("pricingList")
          val pricings: MutableList<GiftInfo.Pricing> = ArrayList()
          if (pricingJsonArray != null && pricingJsonArray.length() > 0) {
            val pricingSize = pricingJsonArray.length()
            for (i1 in 0 until pricingSize) {
              val pricingJson = pricingJsonArray.getJSONObject(i1)
              val pricing = GiftInfo.Pricing()
              pricing.currencyAmount = pricingJson.optLong("currencyAmount")
              pricing.revenueAmount = pricingJson.optLong("revenueAmount")
              pricing.currencyType = pricingJson.optInt("currencyType")
              pricing.userTypeLimit = pricingJson.optInt("userTypeLimit")
              pricings.add(pricing)
            }
          }
          giftInfo.pricingList = pricings
          giftInfo.liveCategoryId = liveCategoryId
          //解析礼物NumberList
          val numbers: MutableList<GiftInfo.Number> = ArrayList()
          var numbersArr: JSONArray? = null
          try {
            // optString returns either the stored text or an array's own JSON text, so both forms
            // parse here. When the key is absent, "" fails to parse, the exception is only logged,
            // and the gift gets an empty list.
            numbersArr = JSONArray(infoJson.optString("numberList", ""))
          } catch (e: JSONException) {
            Logger.i(TAG, "parse numberList error: propsId = " + giftInfo.propsId)
          }
          if (numbersArr != null && numbersArr.length() > 0) {
            val numberArrSize = numbersArr.length()
            for (j in 0 until numberArrSize) {
              val numberItem = numbersArr.optJSONObject(j)
              if (numberItem == null) continue
              val number = GiftInfo.Number()
              // Integer.valueOf throws NumberFormatException for non-numeric text. That is not a
              // JSONException, so it escapes to the outer catch.
              number.number = Integer.valueOf(numberItem.optString("number", "0"))
              number.priority = numberItem.optString("priority", "")
              number.desc = numberItem.optString("desc", "")
              numbers.add(number)
            }
          }
          // The comparator sorts ascending by number, so 99, 1, 10 becomes 1, 10, 99.
          Collections.sort(numbers,
              Comparator { left, right -> left.number - right.number })
          giftInfo.numberList = numbers
          //解析礼物特效列表
          val effects: MutableList<GiftInfo.Effect> = ArrayList()
          var effectArr: JSONArray? = null
          try {
            effectArr = JSONArray(infoJson.optString("effectList", ""))
          } catch (e: JSONException) {
            Logger.i(TAG, "parser effectList error: propsId = " + giftInfo.propsId)
          }
          if (effectArr != null && effectArr.length() > 0) {
            val effectArrSize = effectArr.length()
            for (j in 0 until effectArrSize) {
              val effectItem = effectArr.optJSONObject(j)
              if (effectItem == null) continue
              val effect = GiftInfo.Effect()
              effect.level = Integer.valueOf(effectItem.optString("level", "0"))
              effect.value = Integer.valueOf(effectItem.optString("value", "0"))
              effect.isLarge = effectItem.optBoolean("large", false)
              effect.image = effectItem.optString("image", "")
              effect.effectUrls = effectItem.optString("effectUrls", "")
              // effectUrls is itself JSON text. displayTime is read from it only when that text is
              // non-empty, and it is left unset if parsing fails.
              if ("" != effect.effectUrls) {
                try {
                  effect.displayTime = JSONObject(effect.effectUrls).optLong(
                      "displayTime", 0
                  )
                } catch (e: JSONException) {
                  Logger.i(TAG, "parser effectUrls error: propsId = " + giftInfo.propsId)
                }
              }
              effects.add(effect)
            }
          }
          // Effects end up in ascending level order, so levels 3, 1, 2 become 1, 2, 3.
          Collections.sort(effects,
              Comparator { left, right -> left.level - right.level })
          giftInfo.effectList = effects
          result.add(giftInfo)
        }
      }
    } catch (e: Exception) {
      Logger.e(TAG, "parserGift error.", e)
    }
    return result
  }

  private const val TAG = "GiftListUtil"
}
