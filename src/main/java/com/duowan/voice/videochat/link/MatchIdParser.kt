/*
 * Reads bzClientExtend.matchId from a JSON string, returning 0 when parsing fails or either key is
 * missing.
 */
package com.duowan.voice.videochat.link

import org.json.JSONObject

fun String?.getMatchId(): Long {
    var matchId: Long = 0
    try {
        val bzExJSON = JSONObject(this).optJSONObject("bzClientExtend") ?: return 0
        matchId = bzExJSON.optLong("matchId")
    } catch (e: Exception) {

    }
    return matchId
}
