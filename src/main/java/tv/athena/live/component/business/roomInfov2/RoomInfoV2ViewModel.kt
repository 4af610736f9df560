/*
 * Loads room information through the repository. The current room's info is fetched by stream room
 * id and kept here together with its connect id. The other lookups (info by uid, a batch of rooms
 * by id, channel lists) only pass their result on to the caller's callback. Each request supplies
 * an empty response object. A transport failure, a nonzero code or a missing body on the
 * single-room calls ends in onDataNotAvailable. Listeners are held in a list without duplicates,
 * and both the list and the kept info are dropped on destroy.
 */
package tv.athena.live.component.business.roomInfov2

import com.yy.liveplatform.proto.nano.LpfLiveinfo
import com.yy.liveplatform.proto.nano.LpfLiveroomtemplateV2
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.roominfov2.RoomInfoV2Api
import tv.athena.live.base.arch.IComponentViewModel
import tv.athena.live.utils.ALog
import tv.athena.live.utils.RoomInfoV2Repository
import tv.athena.live.utils.ServiceUtils
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

/** The room-info component's data: the current room's info as last loaded, and its listeners. */
class RoomInfoV2ViewModel : IComponentViewModel {
    private val TAG = "RoomInfoV2ViewModel"

    private var component: RoomInfoV2Component? = null
    /**
     * Null until a V2 load succeeds with code 0 and a body, and again after destroy; a failed
     * reload leaves the previous value in place.
     */
    private var liveRoomInfo: LpfLiveroomtemplateV2.LiveRoomInfoV2? = null
    private val listeners = ArrayList<RoomInfoV2Api.RoomInfoV2Listener>()

    /** Set to have the next update count as a change even when the info is the same. */
    var forceNoty = false

    /** The connection id of the room's current info (0 before any). */
    var connectId = 0L
        private set

    fun onCreate(component: RoomInfoV2Component) {
        this.component = component
    }

    /**
     * Clears the component, the listeners and the kept info, so getLiveRoomInfoRespV2IfExist
     * returns null afterwards.
     */
    fun destroy() {
        component = null
        listeners.clear()
        liveRoomInfo = null
    }

    /**
     * Returns the info kept by the last successful V2 load without sending a request.
     */
    fun getLiveRoomInfoRespV2IfExist(): LpfLiveroomtemplateV2.LiveRoomInfoV2? = liveRoomInfo

    /** Reloads the room's info and keeps it. */
    fun updateLiveRoomInfoRespV2(streamRoomId: String) {
        getLiveRoomInfoRespV2(streamRoomId, null)
    }

    fun getLiveRoomInfoRespV2(streamRoomId: String, callback: IDataCallback<LpfLiveroomtemplateV2.LiveRoomInfoV2>?) {
        // The stream room id is sent as the request's bzSid.
        val req = LpfLiveroomtemplateV2.GetLiveRoomInfoReqV2().apply { bzSid = streamRoomId }
        RoomInfoV2Repository.getLiveRoomInfoRespV2(req, object : ServiceUtils.SvcResultCusRetryCallBack<LpfLiveroomtemplateV2.GetLiveRoomInfoRespV2>() {
            override fun get() = LpfLiveroomtemplateV2.GetLiveRoomInfoRespV2()

            override fun onMessageFail(res: ServiceFailResult, error: Exception?) {
                // forceNoty is cleared on every outcome (failure, empty reply and success), so a
                // forced change lasts for one reply only.
                forceNoty = false
                callback?.onDataNotAvailable(res.code, res.message)
            }

            override fun onMessageSuccess(response: MessageResponse<LpfLiveroomtemplateV2.GetLiveRoomInfoRespV2>) {
                val rsp = response.message
                val info = rsp.liveRoomInfo
                // A reply counts only with code 0 and a body. For example, code 0 with no
                // liveRoomInfo gives onDataNotAvailable(0, "") and leaves the kept info as it was.
                if (rsp.code != 0 || info == null) {
                    forceNoty = false
                    callback?.onDataNotAvailable(rsp.code, "")
                    return
                }
                forceNoty = false
                // The info and connect id are stored before the callback runs, so a callback that
                // reads getLiveRoomInfoRespV2IfExist already sees the new info.
                liveRoomInfo = info
                connectId = rsp.connectId
                ALog.i(TAG, "getLiveRoomInfoRespV2 $streamRoomId $info")
                callback?.onDataLoaded(info)
            }
        })
    }

    fun getLiveRoomInfoRespV1(uid: Long, liveBzType: Int, callback: IDataCallback<LpfLiveinfo.LiveInfo>) {
        val req = LpfLiveinfo.GetLiveInfoByUidReq().apply {
            this.uid = uid
            this.liveBzType = liveBzType
        }
        RoomInfoV2Repository.getLiveRoomInfoRespV1(req, object : ServiceUtils.SvcResultCusRetryCallBack<LpfLiveinfo.GetLiveInfoByUidResp>() {
            override fun get() = LpfLiveinfo.GetLiveInfoByUidResp()

            override fun onMessageFail(res: ServiceFailResult, error: Exception?) {
                callback.onDataNotAvailable(res.code, res.message)
            }

            override fun onMessageSuccess(response: MessageResponse<LpfLiveinfo.GetLiveInfoByUidResp>) {
                val rsp = response.message
                val info = rsp.liveInfo
                // Uses the same success rule as the V2 load, but nothing is kept here: the info
                // goes only to the callback.
                if (rsp.code == 0 && info != null) callback.onDataLoaded(info) else callback.onDataNotAvailable(rsp.code, "")
            }
        })
    }

    fun batchGetLiveRoomInfoReqV2(streamRoomIds: Array<out String>, callback: IDataCallback<LpfLiveroomtemplateV2.BatchGetLiveRoomInfoRespV2>) {
        // The spread builds a new array, so later changes to the caller's array do not reach the
        // request.
        RoomInfoV2Repository.batchGetLiveRoomInfoReqV2(arrayOf(*streamRoomIds), object : ServiceUtils.SvcResultCusRetryCallBack<LpfLiveroomtemplateV2.BatchGetLiveRoomInfoRespV2>() {
            override fun get() = LpfLiveroomtemplateV2.BatchGetLiveRoomInfoRespV2()

            override fun onMessageFail(res: ServiceFailResult, error: Exception?) {
                callback.onDataNotAvailable(res.code, res.message)
            }

            override fun onMessageSuccess(response: MessageResponse<LpfLiveroomtemplateV2.BatchGetLiveRoomInfoRespV2>) {
                // The whole batch reply goes to the callback without its code being checked, so
                // the caller has to read the code itself.
                callback.onDataLoaded(response.message)
            }
        })
    }

    fun getChannelInfoList(channelTypes: IntArray, roleIds: IntArray, businessType: IntArray, callback: IDataCallback<LpfLiveroomtemplateV2.GetChannelListResp>) {
        RoomInfoV2Repository.getChannelInfoList(channelTypes, roleIds, businessType, object : ServiceUtils.SvcResultCusRetryCallBack<LpfLiveroomtemplateV2.GetChannelListResp>() {
            override fun get() = LpfLiveroomtemplateV2.GetChannelListResp()

            override fun onMessageFail(res: ServiceFailResult, error: Exception?) {
                callback.onDataNotAvailable(res.code, res.message)
            }

            override fun onMessageSuccess(response: MessageResponse<LpfLiveroomtemplateV2.GetChannelListResp>) {
                // As with the batch call, the reply's code is left for the caller to check.
                callback.onDataLoaded(response.message)
            }
        })
    }

    fun addRoomInfoV2Listener(listener: RoomInfoV2Api.RoomInfoV2Listener) {
        // Adding the same listener twice still leaves a single entry, so it would be called once
        // per change.
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun removeRoomInfoV2Listener(listener: RoomInfoV2Api.RoomInfoV2Listener) {
        listeners.remove(listener)
    }
}
