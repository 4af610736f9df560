/*
 * Wraps the two RPCs of the spfMission service for the personal data mission: one reads the
 * mission state and one reports a mission as done. A separate in-memory slot keeps the last state
 * a caller chose to save. Both requests are built by the private request helper and sent through
 * the send extension.
 */
package com.dorvarex.girgir.repository

import com.dorvarex.girgir.service.request.RequestResult
import com.dorvarex.girgir.service.request.RpcRequest
import com.dorvarex.girgir.service.request.send
import com.google.protobuf.nano.MessageNano
import com.yy.spf.proto.nano.SpfMission

/**
 * The personal data mission (fill in avatar, about me, photo wall, interests, personalities) of
 * service spfMission, with the last answer kept.
 */
object MissionRepository {
    private const val SERVER = "spfMission"

    /**
     * Only saveCache writes this value. Fetching does not fill it, so getCachedInfo returns null
     * until some caller saves an answer.
     */
    private var cachedInfo: SpfMission.GetPersonaldataMissionInfoResp? = null

    suspend fun fetchPersonalDataMissionInfo(): RequestResult<SpfMission.GetPersonaldataMissionInfoResp> =
        request("getPersonaldataMissionInfo", SpfMission.GetPersonaldataMissionInfoReq())
            .send({ SpfMission.GetPersonaldataMissionInfoResp() }, { code }, { null })

    /**
     * Sends missionId and uploadType as given; the code does not check them first.
     */
    suspend fun completePersonalDataMission(missionId: Long, uploadType: Int): RequestResult<SpfMission.CompletePersonaldataMissionResp> {
        val req = SpfMission.CompletePersonaldataMissionReq()
        req.missionId = missionId
        req.uploadType = uploadType
        return request("completePersonaldataMission", req)
            .send({ SpfMission.CompletePersonaldataMissionResp() }, { 0 }, { null })
    }

    fun saveCache(info: SpfMission.GetPersonaldataMissionInfoResp?) {
        cachedInfo = info
    }

    fun getCachedInfo(): SpfMission.GetPersonaldataMissionInfoResp? = cachedInfo

    /**
     * Builds an RpcRequest for spfMission with the given function name and request body; the
     * caller then sends it.
     */
    private fun request(function: String, req: MessageNano) = RpcRequest<MessageNano>().apply {
        setServerName(SERVER)
        setFunctionName(function)
        setReqParam(req)
    }
}
