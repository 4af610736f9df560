/*
 * Turns the callback-based ProtocolService request for a room's day-rank score into a suspend
 * function. The coroutine stays suspended until one of the two callbacks resumes it. A transport
 * failure and a non-zero server code both resume with null, so callers cannot tell them apart.
 */
package com.dorvarex.girgir.components.roomheadercomponent

import com.dorvarex.girgir.service.request.ProtocolRequest
import com.dorvarex.girgir.service.request.ProtocolService
import com.girgir.proto.nano.FindYouMission
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import tv.athena.klog.api.KLog
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

/** The room's day rank, asked of findYouMission. */
object DayRankRepository {
    /** The room's score of the day, or null when the server refuses or fails. */
    suspend fun getRoomRankScore(sid: Long): FindYouMission.QueryRoomDayRankAllScoreResp? =
        suspendCancellableCoroutine { cont ->
            val req = ProtocolRequest().apply {
                serverName = "findYouMission"
                functionName = "queryRoomDayRankAllScore"
                reqParam = FindYouMission.QueryRoomDayRankAllScoreReq().apply { this.sid = sid }
            }
            ProtocolService.send(req, object : ProtocolService.CallBack<FindYouMission.QueryRoomDayRankAllScoreResp> {
                override fun get() = FindYouMission.QueryRoomDayRankAllScoreResp()

                override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                    KLog.i("DayRankRepository", "queryRoomDayRankAllScore failed $errorCode")
                    // The isActive check makes a callback a no-op when the coroutine was
                    // cancelled, or was already resumed by the other callback.
                    if (cont.isActive) cont.resume(null)
                }

                override fun onMessageSuccess(response: MessageResponse<FindYouMission.QueryRoomDayRankAllScoreResp>) {
                    // takeIf returns the response only for code 0; any other code turns it into
                    // null.
                    if (cont.isActive) cont.resume(response.message.takeIf { it.code == 0 })
                }
            })
        }
}
