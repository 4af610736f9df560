/*
 * Room-info component API that looks up a room's V2 info by stream room id, or V1 live info by uid
 * and business type. It also batch-fetches rooms, lists channels by type, role and business, and
 * lets listeners register for changes.
 */
package tv.athena.live.api.roominfov2

import tv.athena.live.base.arch.IComponentApi
import com.yy.liveplatform.proto.nano.LpfLiveinfo
import com.yy.liveplatform.proto.nano.LpfLiveroomtemplateV2
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.roominfov2.RoomInfoV2Api

interface RoomInfoV2Api : IComponentApi {
    fun updateLiveRoomInfoRespV2(streamRoomId: String)

    /**
     * The no-argument form returns a value directly and may return null; the overload taking
     * streamRoomId answers through its callback instead.
     */
    fun getLiveRoomInfoRespV2(): LpfLiveroomtemplateV2.LiveRoomInfoV2?

    fun forceNotifyLiveRoomInfo(streamRoomId: String)

    fun getConnectId(): Long

    fun getLiveRoomInfoRespV2(streamRoomId: String, callback: IDataCallback<LpfLiveroomtemplateV2.LiveRoomInfoV2>)

    fun getLiveRoomInfoRespV1(uid: Long, liveBzType: Int, callback: IDataCallback<LpfLiveinfo.LiveInfo>)

    fun addRoomInfoV2Listener(roomInfoV2Listener: RoomInfoV2Api.RoomInfoV2Listener)

    fun removeRoomInfoV2Listener(roomInfoV2Listener: RoomInfoV2Api.RoomInfoV2Listener)

    /**
     * All ids go in one request, and one BatchGetLiveRoomInfoRespV2 comes back for them.
     */
    fun batchGetLiveRoomInfoReqV2(streamRoomIds: Array<out String>, callback: IDataCallback<LpfLiveroomtemplateV2.BatchGetLiveRoomInfoRespV2>)

    fun getChannelInfoList(channelTypes: IntArray, roleIds: IntArray, businessType: IntArray, callback: IDataCallback<LpfLiveroomtemplateV2.GetChannelListResp>)

    /** Told when the room's info changes. */
    interface RoomInfoV2Listener
}
