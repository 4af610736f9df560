/*
 * Turns the server's answer into an UpdateEntity. It returns null when nothing is offered or the
 * text is not valid JSON. An absent field takes the optString or optInt default, an empty string
 * or 0.
 */
package com.duowan.appupdatelib.utils

import com.duowan.appupdatelib.bean.UpdateEntity
import org.json.JSONObject

/**
 * Reads the update server's answer: {"code": 0, "result": {...}} where result names the offered
 * version; a non-zero code or no result means no update.
 */
object UpdateJsonParser {
    val instance get() = this

    fun parse(json: String): UpdateEntity? {
        return try {
            val root = JSONObject(json)
            // A missing code reads as -1, so it also means no update.
            if (root.optInt("code", -1) != 0) return null
            val result = root.optJSONObject("result") ?: return null
            val ver = result.optString("ver")
            // optString gives an empty string for a missing ver, so an answer without a version is
            // no update.
            if (ver.isEmpty()) return null
            UpdateEntity().apply {
                this.ver = ver
                ruleId = result.optInt("ruleId")
                des = result.optString("des")
                url = result.optString("url")
                md5 = result.optString("md5")
                // Only the value 1 marks an offer as forced, and likewise as a silent download
                // below. A value of 0 or 2, or a missing key, does not.
                isForce = result.optInt("updateType") == 1
                isSilentDownload = result.optInt("silentDownload") == 1
                // Without a file name, the version names the file: ver "2.3.1" gives
                // "update_2.3.1.apk".
                targetApkFileName = result.optString("targetApkFileName").ifEmpty { "update_$ver.apk" }
                sourceApkFileName = result.optString("sourceApkFileName")
                sourceVerMd5 = result.optString("sourceVerMd5")
                // An empty patch url or patch md5 becomes null rather than an empty string.
                diffPatchUrl = result.optString("diffPatchUrl").ifEmpty { null }
                diffPatchFileName = result.optString("diffPatchFileName").ifEmpty { "update_$ver.patch" }
                diffPatchMd5 = result.optString("diffPatchMd5").ifEmpty { null }
            }
        } catch (e: Exception) {
            // Malformed JSON throws here, is logged, and is answered with null, the same as no
            // offer.
            LoggerProxyLog.e("UpdateJsonParser", "parse update answer failed", e)
            null
        }
    }
}
