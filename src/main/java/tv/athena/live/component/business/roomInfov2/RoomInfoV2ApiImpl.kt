/*
 * Exposes the room information operations to callers by forwarding each call to the view model of
 * the RoomInfoV2Component it was built with. It keeps no state of its own, so every result,
 * listener and request lives in that view model. Reads come in two kinds: a direct read of
 * whatever room info the view model already holds, and requests that deliver their results later
 * through an IDataCallback. Listener add and remove calls are passed through unchanged.
 */
package tv.athena.live.component.business.roomInfov2

import com.yy.liveplatform.proto.nano.LpfLiveinfo
import com.yy.liveplatform.proto.nano.LpfLiveroomtemplateV2
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.roominfov2.RoomInfoV2Api
import tv.athena.live.base.arch.IComponentApi

/**
 * Description: 房间信息模块—对外接口实现
 */
class RoomInfoV2ApiImpl(private val mComponent: RoomInfoV2Component) : RoomInfoV2Api {
    /**
     * Returns the interface class, not this implementation class, as the key under which this API
     * is found.
     */
    override fun getApiKey(): Class<out IComponentApi> {
        return RoomInfoV2Api::class.java
    }

    override fun updateLiveRoomInfoRespV2(streamRoomId: String) {
        mComponent.viewModel.updateLiveRoomInfoRespV2(streamRoomId)
    }

    /**
     * Returns only what the view model already holds and sends no request, so it yields null when
     * no room info is held.
     */
    override fun getLiveRoomInfoRespV2(): LpfLiveroomtemplateV2.LiveRoomInfoV2? {
        return mComponent.viewModel.getLiveRoomInfoRespV2IfExist()
    }

    /**
     * The force flag is set before the update is started, so it is already in place while that
     * update call runs.
     */
    override fun forceNotifyLiveRoomInfo(streamRoomId: String) {
        mComponent.viewModel.also {
            it.forceNoty = true
            it.updateLiveRoomInfoRespV2(streamRoomId)
        }
    }

    override fun getConnectId(): Long {
        return mComponent.viewModel.connectId
    }

    /**
     * Unlike the no-argument read, this asks the view model for a given stream room and answers
     * through the callback.
     */
    override fun getLiveRoomInfoRespV2(streamRoomId: String, callback: IDataCallback<LpfLiveroomtemplateV2.LiveRoomInfoV2>) {
        (mComponent.viewModel as RoomInfoV2ViewModel).getLiveRoomInfoRespV2(streamRoomId, callback)
    }

    override fun getLiveRoomInfoRespV1(uid: Long, liveBzType: Int, callback: IDataCallback<LpfLiveinfo.LiveInfo>) {
        (mComponent.viewModel as RoomInfoV2ViewModel).getLiveRoomInfoRespV1(uid, liveBzType, callback)
    }

    override fun addRoomInfoV2Listener(roomInfoV2Listener: RoomInfoV2Api.RoomInfoV2Listener) {
        mComponent.viewModel.addRoomInfoV2Listener(roomInfoV2Listener)
    }

    override fun removeRoomInfoV2Listener(roomInfoV2Listener: RoomInfoV2Api.RoomInfoV2Listener) {
        mComponent.viewModel.removeRoomInfoV2Listener(roomInfoV2Listener)
    }

    override fun batchGetLiveRoomInfoReqV2(streamRoomIds: Array<out String>, callback: IDataCallback<LpfLiveroomtemplateV2.BatchGetLiveRoomInfoRespV2>) {
        (mComponent.viewModel as RoomInfoV2ViewModel).batchGetLiveRoomInfoReqV2(streamRoomIds, callback)
    }

    override fun getChannelInfoList(channelTypes: IntArray, roleIds: IntArray, businessType: IntArray, callback: IDataCallback<LpfLiveroomtemplateV2.GetChannelListResp>) {
        (mComponent.viewModel as RoomInfoV2ViewModel).getChannelInfoList(channelTypes, roleIds, businessType, callback)
    }
}
