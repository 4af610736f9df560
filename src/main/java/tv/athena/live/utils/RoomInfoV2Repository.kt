/*
 * Sends live-room and channel requests to the backend through ServiceUtils.send. Each method fills
 * a ServiceUtils.ServiceReq with the proto request, a function name and a server name, and results
 * go to the caller's SvcResultCusRetryCallBack. The batch call is the only one that wraps the
 * caller's callback. It logs, forwards the outcome, and on a successful, newer response advances
 * the shared mCacheTimeStamp. The other three methods pass the caller's callback straight through,
 * with no logging or timestamp tracking.
 */
package tv.athena.live.utils

import com.yy.liveplatform.proto.nano.LpfLiveinfo
import com.yy.liveplatform.proto.nano.LpfLiveroomtemplateV2
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.MessageResponse

object RoomInfoV2Repository {

    private const val TAG = "RoomInfoV2Repository"

    private const val FUNC_GET_LIVE_INFO_BY_UID = "getLiveInfoByUid"
    private const val FUNC_BATCH_GET_LIVE_ROOMINFOV2 = "batchGetLiveRoomInfoV2"
    private const val GET_LIVE_ROOM_INFO_V2 = "getLiveRoomInfoV2"
    private const val FUNC_GET_CHANNEL_INFO_LIST = "getChannelInfoList"

    /**
     * Only getLiveRoomInfoRespV1 uses SERVICE_NAME. The V2, batch and channel-list calls go to
     * FUNC_SERVER_NAME.
     */
    private const val SERVICE_NAME = "lpfLiveRoomTemplate"
    private const val FUNC_SERVER_NAME = "lpfLiveRoomTemplateV2"
    /**
     * Newest server timestamp seen in a successful batch response. It starts at 0, so the first
     * response with code 0 and a positive timestamp passes the check. Example: with 100 cached, a
     * response at 150 sets 150, and a later one at 120 leaves it unchanged.
     */
    var mCacheTimeStamp: Long = 0

    fun batchGetLiveRoomInfoReqV2(streamRoomIds: Array<String>,
                                  callback: ServiceUtils.SvcResultCusRetryCallBack<LpfLiveroomtemplateV2.BatchGetLiveRoomInfoRespV2>) {
        val v = LpfLiveroomtemplateV2.BatchGetLiveRoomInfoReqV2()
        v.bzSids = streamRoomIds

        val req = ServiceUtils.ServiceReq()
        req.mReqParam = v
        req.mFunctionName = FUNC_BATCH_GET_LIVE_ROOMINFOV2
        req.mServerName = FUNC_SERVER_NAME
        ServiceUtils.send(req, object : ServiceUtils.SvcResultCusRetryCallBack<LpfLiveroomtemplateV2.BatchGetLiveRoomInfoRespV2>() {
            // Returns a new empty response object of the type this call expects.
            override fun get(): LpfLiveroomtemplateV2.BatchGetLiveRoomInfoRespV2 {
                return LpfLiveroomtemplateV2.BatchGetLiveRoomInfoRespV2()
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                ALog.i(TAG, "batchGetLiveRoomInfoReqV2 onMessageFail $errorCode, $ex")
                callback.onMessageFail(errorCode, ex)
            }

            override fun onMessageSuccess(response: MessageResponse<LpfLiveroomtemplateV2.BatchGetLiveRoomInfoRespV2>) {
                // The caller is notified before the code and timestamp check, so it receives every
                // successful response, stale or not.
                callback.onMessageSuccess(response)
                ALog.i(TAG, "batchGetLiveRoomInfoReqV2 onMessageSuccess ${response.message.code}  ${response.message.timestamp} - ${mCacheTimeStamp}")
                // Both conditions are required: a non-zero code or a timestamp not newer than the
                // cache skips the logging loop and the update.
                if (response.message.code == 0 && response.message.timestamp > mCacheTimeStamp) {
                    val liveroomMap = response.message.liveRoomInfos
                    for (key in liveroomMap.indices) {
                        ALog.i(TAG, "batchGetLiveRoomInfoReqV2 onMessageSuccess key " +
                                "${liveroomMap.get(key).channelInfo.streamRoomId}"
                        )

                        // The assignment sits inside the loop, so an empty liveRoomInfos array
                        // leaves mCacheTimeStamp unchanged even when the response is newer.
                        mCacheTimeStamp = response.message.timestamp
                    }
                }
            }
        })
    }

    /**
     * The caller builds the request itself. It is sent unchanged, with no logging or cache update.
     */
    fun getLiveRoomInfoRespV2(req: LpfLiveroomtemplateV2.GetLiveRoomInfoReqV2,
                              callBack: ServiceUtils.SvcResultCusRetryCallBack<LpfLiveroomtemplateV2.GetLiveRoomInfoRespV2>) {
        val serviceReq = ServiceUtils.ServiceReq()
        serviceReq.mFunctionName = GET_LIVE_ROOM_INFO_V2
        serviceReq.mServerName = FUNC_SERVER_NAME
        serviceReq.mReqParam = req
        ServiceUtils.send(serviceReq, callBack)
    }

    fun getLiveRoomInfoRespV1(req: LpfLiveinfo.GetLiveInfoByUidReq,
                              callBack: ServiceUtils.SvcResultCusRetryCallBack<LpfLiveinfo.GetLiveInfoByUidResp>) {
        val serviceReq = ServiceUtils.ServiceReq()
        serviceReq.mReqParam = req
        serviceReq.mFunctionName = FUNC_GET_LIVE_INFO_BY_UID
        serviceReq.mServerName = SERVICE_NAME
        ServiceUtils.send(serviceReq, callBack)
    }

    /**
     * The three arrays are copied by reference into the request fields, with no filtering. An
     * empty array is sent as empty.
     */
    fun getChannelInfoList(channelTypes: IntArray, roleIds: IntArray, businessType: IntArray,
                           callBack: ServiceUtils.SvcResultCusRetryCallBack<LpfLiveroomtemplateV2.GetChannelListResp>) {
        val req = LpfLiveroomtemplateV2.GetChannelInfoListReq()
        req.channelTypes = channelTypes
        req.roleIds = roleIds
        req.businessType = businessType
        val svcReq = ServiceUtils.ServiceReq()
        svcReq.mReqParam = req
        svcReq.mFunctionName = FUNC_GET_CHANNEL_INFO_LIST
        svcReq.mServerName = FUNC_SERVER_NAME
        ServiceUtils.send(svcReq, callBack)
    }

}
