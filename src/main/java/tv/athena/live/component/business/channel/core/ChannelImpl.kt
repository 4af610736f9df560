/*
 * Runs the channel side of a live room: it joins the chat room when created and leaves it when
 * destroyed, and it passes notice, password and invite requests on to repository and model
 * objects. onCreate must run before onDestroy, because leaving uses the user id and top channel id
 * that onCreate stored. Each request gives the service an anonymous callback. That callback turns
 * a failure into onDataNotAvailable with the service code and message, and a success into
 * onDataLoaded with the response message. Invites use onFailed and onSuccess instead.
 */
package tv.athena.live.component.business.channel.core

import com.syroren.im.model.id.ChatRoom
import com.yy.liveplatform.proto.nano.LpfChannel
import tv.athena.live.api.IDataCallback
import tv.athena.live.api.callback.Callback
import tv.athena.live.api.channel.ChannelApi
import tv.athena.live.api.channel.ChatRoomCallback
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.base.manager.ComponentContext
import tv.athena.live.basesdk.channel.ChannelSDKManager
import tv.athena.live.channel.ChannelRepositiy
import tv.athena.live.component.business.channel.repository.ChannelModel
import tv.athena.live.component.business.channel.repository.ChannelModelHepler
import tv.athena.live.utils.ALog
import tv.athena.live.utils.ServiceUtils
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.MessageResponse

/**
 * 频道业务
 */

internal class ChannelImpl : ChannelApi {

    private var mContext: ComponentContext? = null

    /**
     * Top channel id that onCreate saves and onDestroy reuses, so both act on the same chat room;
     * it stays 0 if onCreate never ran.
     */
    private var mTopSid: Long = 0

    /**
     * User id that onCreate saves for use by onDestroy; it defaults to 0.
     */
    private var mUserId: Long = 0


    private var TAG = "ChannelImpl"

    fun setComponentContext(context: ComponentContext) {
        this.mContext = context
    }

    /**
     * The ids are stored before joining so that onDestroy can later leave with the same pair; no
     * callback is passed, so the join result is not reported from here.
     */
    fun onCreate(myUid: Long, topId: Long, streamerUid: Long) {
        mTopSid = topId
        mUserId = myUid
        joinChatRoom(mUserId, mTopSid, null)
    }

    fun onDestroy() {
        ALog.i(TAG, "onDestroy")
        // Leaves with the ids stored by onCreate; without an earlier onCreate both are 0.
        leaveChatRoom(mUserId, mTopSid, null)
    }

    override fun joinChatRoom(myUid: Long, topSid: Long, callback: ChatRoomCallback?) {
        ChannelSDKManager.toJoinChatRoom(myUid, topSid, callback)
    }


    /**
     * Leaves the room built from topSid, then unregisters the member and message listeners on
     * ChannelSDKManager; mUid is only logged.
     */
    override fun leaveChatRoom(mUid: Long, topSid: Long, callback: ChatRoomCallback?) {
        ALog.i(TAG, "mUid = $mUid")
        ChannelSDKManager.leaveChatRoom(ChatRoom(topSid), callback)
        ChannelSDKManager.unRegisterMemberLisener()
        ChannelSDKManager.unRegisterMessageLisener()
    }


    /**
     * Reports ChannelApi as the API type that this object implements.
     */
    override fun getApiKey(): Class<out IComponentApi> {
        return ChannelApi::class.java
    }

    /**
     * The callback is nullable, so both outcomes are skipped when it is null; a failure is logged
     * and then forwarded with its code and message.
     */
    override fun getRoomNotice(uid: Long, sid: Long, callback: IDataCallback<LpfChannel.GetNoticeResp>?) {
        ChannelRepositiy.getRoomNotice(uid, sid,
                object : ServiceUtils.SvcResultCusRetryCallBack<LpfChannel.GetNoticeResp>() {

                    override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                        ALog.i(TAG, "getRoomNotice errorCode= ${errorCode.code}, message = ${errorCode.message}")
                        callback?.onDataNotAvailable(errorCode.code, errorCode.message)
                    }

                    override fun onMessageSuccess(response: MessageResponse<LpfChannel.GetNoticeResp>) {
                        callback?.onDataLoaded(response.message)
                    }

                    // Returns a new, empty GetNoticeResp of this request's response type.
                    override fun get(): LpfChannel.GetNoticeResp {
                        return LpfChannel.GetNoticeResp()
                    }

                })

    }

    /**
     * Works like getRoomNotice, but the callback is non-null, so each outcome always reaches it.
     */
    override fun setRoomNotice(uid: Long, sid: Long, content: String, callback: IDataCallback<LpfChannel.SetNoticeResp>) {
        ChannelRepositiy.setRoomNotice(uid, sid, content,
                object : ServiceUtils.SvcResultCusRetryCallBack<LpfChannel.SetNoticeResp>() {

                    override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                        ALog.i(TAG, "setRoomNotice errorCode= ${errorCode.code}, message = ${errorCode.message}")
                        callback.onDataNotAvailable(errorCode.code, errorCode.message)
                    }

                    override fun onMessageSuccess(response: MessageResponse<LpfChannel.SetNoticeResp>) {
                        callback.onDataLoaded(response.message)
                    }

                    override fun get(): LpfChannel.SetNoticeResp {
                        return LpfChannel.SetNoticeResp()
                    }

                })

    }

    /**
     * Routed through ChannelModelHepler with a plain ServiceUtils.CallBack instead of the retry
     * variant used for notices; failures are forwarded without being logged.
     */
    override fun editChannelPassword(topSid: Long, password: String, callback: IDataCallback<LpfChannel.EditChannelPasswordResp>?) {
        ChannelModelHepler.editChannelPassword(topSid, password, object : ServiceUtils.CallBack<LpfChannel.EditChannelPasswordResp>() {

            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                callback?.onDataNotAvailable(errorCode.code, errorCode.message)
            }

            override fun onMessageSuccess(response: MessageResponse<LpfChannel.EditChannelPasswordResp>) {
                callback?.onDataLoaded(response.message)
            }

            override fun get(): LpfChannel.EditChannelPasswordResp {
                return LpfChannel.EditChannelPasswordResp()
            }


        })


    }


    /**
     * The result reaches the caller only as onSuccess or onFailed, with no response data; success
     * is reported whenever onMessageSuccess fires, and its resultCode is only logged.
     */
    override fun inviteUserToChannelReq(anchorUid: Long, sid: Long, toUids: LongArray, extend: String, callback: Callback?) {
        ALog.i("ChannelCommonImpl", "inviteUserToChannelReq(${anchorUid}, $sid, ${toUids}, ${extend})")
        ChannelModel.inviteUserToChannelReq(anchorUid, sid, toUids, extend,
                object : ServiceUtils.CallBack<LpfChannel.InviteUserToChannelResp>() {
                    override fun get(): LpfChannel.InviteUserToChannelResp {
                        return LpfChannel.InviteUserToChannelResp()
                    }

                    override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                        ALog.i("ChannelCommonImpl", "inviteUserToChannelReq onMessageFail code ${errorCode}")
                        callback?.onFailed()
                    }

                    override fun onMessageSuccess(response: MessageResponse<LpfChannel.InviteUserToChannelResp>) {
                        ALog.i("ChannelCommonImpl", "inviteUserToChannelReq onMessageSuccess code ${response.resultCode}")
                        callback?.onSuccess()
                    }
                })
    }

}
