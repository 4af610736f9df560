/*
 * Keeps per-channel caches of channel managers and chat-disabled user ids, fills them from service
 * requests and pushed ServiceEvents, and answers admin queries and actions for one top channel.
 * onCreate records the user and top channel, starts both list fetches and registers with SlyBus,
 * after which pushes reach onReceiveMangerUpdateEvent; onDestroy unregisters and clears the
 * caches. Each manager list, fetched or pushed, replaces the cached one, is published when it
 * belongs to mTopSid, and triggers a recompute of the user's own role. Mute, kick and edit calls
 * report through optional callbacks, while role and transfer queries answer through shared
 * LiveData fields.
 */
package tv.athena.live.component.business.admin.core

import androidx.lifecycle.MutableLiveData

import com.yy.liveplatform.proto.nano.LpfChannel

import tv.athena.annotation.MessageBinding
import tv.athena.core.sly.SlyBus
import tv.athena.live.api.admin.AdminApi
import tv.athena.live.api.admin.ChannelManagerResp
import tv.athena.live.api.admin.ChannelRoleResp
import tv.athena.live.api.callback.Callback
import tv.athena.live.api.callback.IKickOutCallback
import tv.athena.live.api.callback.KickOutUserCallback
import tv.athena.live.api.callback.QueryChatDisableUserCallback
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.channel.ChannelRepositiy
import tv.athena.live.component.business.channel.repository.ChannelModel
import tv.athena.live.model.bean.LiveDataRet
import tv.athena.live.utils.ALog
import tv.athena.live.utils.ServiceUtils
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.ServiceResponse
import tv.athena.service.api.event.ServiceEvent
import tv.athena.util.Dumper
import tv.athena.util.toast.ToastUtil

class UserPermissionImpl : AdminApi {

    var TAG = "UserPermissionImpl"

    var FUNC_MANAGER_REFRESH_NAME = "channelManagerRefreshNotice"
    var FUNC_NOTICE_NAME = "channelManageNoticeBroadcast"

    var mTopSid = 0L
    var mMyUid = 0L


    /**
     * Manager lists keyed by top channel id. Each fetch or refresh notice swaps in a whole new
     * list. isAdministor and getSelfChannelRole read only from this map and never query the
     * server.
     */
    var adminListMap = hashMapOf<Long, ArrayList<LpfChannel.ChannelManager>>()

    /**
     * Chat-disabled user ids keyed by top channel id. It is filled by getChatDisableUserList and
     * by broadcast notices whose opera is 0.
     */
    var chatDisableUserMap = hashMapOf<Long, ArrayList<Long>>()

    /**
     * Holds the published manager list for mTopSid only; lists fetched for other channels are
     * cached but never posted here. onDestroy resets it to null.
     */
    private var mChannelManagerRet = MutableLiveData<List<LpfChannel.ChannelManager>>()

    /**
     * When set, this receives kick-out notices aimed at the current user in place of the toast.
     */
    private var mKickOutCallback: IKickOutCallback? = null

    /**
     * A single LiveData is shared by every getChannelRole call, so a later reply overwrites an
     * earlier one even when it is for another sid or uid.
     */
    private var mChannelRoleRespRet = MutableLiveData<ChannelRoleResp>()

    /**
     * This LiveData is shared across all transferChannelManager calls, so only the latest reply is
     * held.
     */
    private var mTransferChannelManagerRet = MutableLiveData<LiveDataRet<ChannelManagerResp>>()


    /**
     * Holds the last computed own role. It is written only when the value changes, so observers
     * are not notified again with the same value.
     */
    private var mSelfChannelRoleRet = MutableLiveData<Int>()


    /**
     * mTopSid and mMyUid must be set before the fetches, because the getAdminList reply compares
     * against mTopSid and getSelfChannelRole reads both fields. Both fetches are asynchronous, and
     * SlyBus registration happens after they are issued.
     */
    fun onCreate(myUid: Long, topSid: Long, streamerId: Long) {
        ALog.i(TAG, "onCreate myUid:" + myUid + ",topSid:" + topSid)
        mTopSid = topSid
        mMyUid = myUid
        getAdminList(mTopSid)
        getChatDisableUserList(mTopSid)
        SlyBus.register(this)
    }

    /**
     * mTopSid and mMyUid keep their values; only the caches and the published manager list are
     * reset.
     */
    fun onDestroy() {
        SlyBus.unregister(this)
        adminListMap.clear()
        chatDisableUserMap.clear()
        mChannelManagerRet.value = null
        ALog.i(TAG, "onDestroy")
    }

    override fun getApiKey(): Class<out IComponentApi> = AdminApi::class.java

    /**
     * Handles both push types by event name. A payload that fails to parse is logged and ignored,
     * and notices for any sid other than mTopSid are dropped.
     */
    @MessageBinding
    fun onReceiveMangerUpdateEvent(event: ServiceEvent) {
        if (event.name == FUNC_MANAGER_REFRESH_NAME) {
            /**
             * 更新管理员列表通知
             */
            try {
                var channelManagerRefreshNotice = LpfChannel.ChannelManagerRefreshNotice.parseFrom(event.payload)
                ALog.i(TAG, "channelManagerRefreshNotice sid = " + channelManagerRefreshNotice.sid)
                if (channelManagerRefreshNotice.sid == mTopSid) {

                    // The list is posted before the cache is replaced and before
                    // getSelfChannelRole runs. Manager observers therefore see the new list before
                    // the own-role LiveData changes.
                    mChannelManagerRet.value = channelManagerRefreshNotice.channelManagerList.toList()
                    adminListMap.remove(channelManagerRefreshNotice.sid)
                    adminListMap.put(channelManagerRefreshNotice.sid, channelManagerRefreshNotice.channelManagerList.toCollection(ArrayList()))
                    getSelfChannelRole()
                    ALog.i(TAG, "channelManagerRefreshNotice " + Dumper.dump(channelManagerRefreshNotice.channelManagerList))
                }
            } catch (t: Throwable) {
                ALog.i(TAG, "parse error event " + event)
            }

        }
        if (event.name == FUNC_NOTICE_NAME) {
            //更新执行的操作通知
            try {
                var channelManageNoticeBoradcast = LpfChannel.ChannelManageNoticeBoradcast.parseFrom(event.payload)
                ALog.i(TAG, "channelManageNoticeBroadcast sid = " + channelManageNoticeBoradcast.sid)
                if (channelManageNoticeBoradcast.sid == mTopSid) {
                    ALog.i(TAG, "channelManageNoticeBroadcast " + Dumper.dump(channelManageNoticeBoradcast))
                    // opera 0 replaces this channel's cached chat-disabled ids with the uids in
                    // the notice.
                    if (channelManageNoticeBoradcast.opera == 0) {
                        chatDisableUserMap.remove(channelManageNoticeBoradcast.sid)
                        chatDisableUserMap.put(channelManageNoticeBoradcast.sid, channelManageNoticeBoradcast.uids.toCollection(ArrayList()))

                    }
                    // opera 2 only acts when mMyUid is among the uids; other users in the list
                    // cause nothing here. With no callback registered a toast is shown; otherwise
                    // the callback receives kickOutExpireAt.
                    if (channelManageNoticeBoradcast.opera == 2) {
                        if (channelManageNoticeBoradcast.uids.isNotEmpty()) {
                            if (channelManageNoticeBoradcast.uids.contains(mMyUid)) {
                                if (mKickOutCallback == null) {
                                    ToastUtil.show(2131690346)
                                }
                                mKickOutCallback?.onKickOut(channelManageNoticeBoradcast.kickOutExpireAt)
                            }
                        }
                    }
                }
            } catch (t: Throwable) {
                ALog.i(TAG, "parse error event " + event)
            }
        }
    }

    /**
     * Answers from the cache only. It returns true just when the channel's cached list holds
     * targetUid with channelRoleV2 of 1, 2 or 3. For example, an entry for uid 10 with role 4
     * gives false, and so does a channel not yet fetched or a topSid of 0.
     */
    override fun isAdministor(targetUid: Long, topSid: Long): Boolean {
        if (topSid <= 0) {
            ALog.e(TAG, "topSid is invalided !")
            return false
        }
        ALog.e(TAG, "isAdministor " + targetUid + "," + topSid + "," + Dumper.dump(adminListMap))
        val list = adminListMap[topSid]
        list?.let {
            for (it: LpfChannel.ChannelManager in it) {
                if (it.userInfo.uid == targetUid &&
                        (it.channelRoleV2 == 1 ||
                                it.channelRoleV2 == 2 ||
                                it.channelRoleV2 == 3)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Any positive topSid is fetched and cached. A reply whose code is not 0 is ignored and the
     * previous cache stays.
     */
    override fun getAdminList(topSid: Long) {
        if (topSid <= 0) {
            ALog.e(TAG, "getAdminList topSid is invalided !")
            return
        }
        ChannelModel.getLiveRoomManagerList(topSid, object : ServiceUtils.CallBack<LpfChannel.GetChannelManagersResp>() {
            override fun onMessageSuccess(response: ServiceResponse<LpfChannel.GetChannelManagersResp>) {
                if (response.message.code == 0) {
                    try {
                        var channelManagers = response.message.channelManagers
                        var list = channelManagers.toCollection(ArrayList())
                        adminListMap.remove(topSid)
                        adminListMap.put(topSid, list)
                        // The own role is recomputed even when topSid differs from mTopSid. It
                        // reads only mTopSid's list, so a fetch for another channel leaves that
                        // result unchanged.
                        getSelfChannelRole()
                        if (mTopSid == topSid) {
                            mChannelManagerRet.value = list.toList()
                        }
                        ALog.e(TAG, "getAdminList " + topSid + "," + Dumper.dump(list))
                    } catch (t: Throwable) {
                        ALog.e(TAG, "e = " + t)
                    }
                }
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                ALog.i(TAG, "onMessageFail errorCode = " + errorCode + ", ex = " + ex)
            }

            override fun get(): LpfChannel.GetChannelManagersResp {
                return LpfChannel.GetChannelManagersResp()
            }
        })
    }

    /**
     * Asks the server each time and does not read chatDisableUserMap. A failed request is reported
     * to the callback as false.
     */
    override fun isChatDisableUser(targetUid: Long, topSid: Long, callback: QueryChatDisableUserCallback) {
        if (topSid <= 0) {
            ALog.e(TAG, "topSid is invalided !")
            return
        }
        ChannelModel.isChatDisableUser(targetUid, topSid, object : ServiceUtils.CallBack<LpfChannel.IsDisableTextUserResp>() {
            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                callback.onQuery(false)
                ALog.e(TAG, "isChatDisableUser onMessageFail")
            }

            override fun onMessageSuccess(response: ServiceResponse<LpfChannel.IsDisableTextUserResp>) {
                callback.onQuery(response.message.isDisableText)
                ALog.e(TAG, "isChatDisableUser onMessageSuccess")
            }

            override fun get(): LpfChannel.IsDisableTextUserResp {
                return LpfChannel.IsDisableTextUserResp()
            }
        })
    }

    /**
     * Builds a uid list from the returned users. It replaces the cached entry for topSid only when
     * the code is 0 and the user list is non-empty.
     */
    override fun getChatDisableUserList(topSid: Long) {
        ChannelModel.getDisableUsers(topSid, object : ServiceUtils.CallBack<LpfChannel.GetDisableTextUsersResp>() {
            override fun onMessageSuccess(response: ServiceResponse<LpfChannel.GetDisableTextUsersResp>) {
                if (response.message.code == 0) {

                    try {
                        if (response.message.users != null && response.message.users.isNotEmpty()) {
                            ALog.i(TAG, "userInfoList.size=${response.message.users.size}")
                            var list = arrayListOf<Long>()
                            for (it in response.message.users) {
                                list.add(it.uid)
                            }
                            chatDisableUserMap.remove(topSid)
                            chatDisableUserMap.put(topSid, list)
                        }
                    } catch (e: Throwable) {
                        ALog.i(TAG, " get disble user error = " + e)
                    }
                }
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                ALog.i(TAG, "query onMessageFail")
            }

            override fun get(): LpfChannel.GetDisableTextUsersResp {
                return LpfChannel.GetDisableTextUsersResp()
            }
        })
    }

    /**
     * Targets mTopSid, so it depends on onCreate having set it. The single uid is wrapped in a
     * one-element array for ChannelModel.blockUser, and op is passed through unchanged. The
     * callback reports transport success or failure only; the response code is not examined.
     */
    override fun blockUserSpeaker(targetUid: Long, op: Boolean, callback: Callback?) {
        var ls = LongArray(1)
        for (i in 0 until 1) {
            ls.set(i, targetUid)
        }
        ChannelModel.blockUser(mTopSid, ls, op, "主播禁言", object : ServiceUtils.CallBack<LpfChannel.DisableUserResp>() {
            override fun onMessageSuccess(response: ServiceResponse<LpfChannel.DisableUserResp>) {
                ALog.i(TAG, "blockUserSpeaker code = " + response + ".message.code")
                callback?.onSuccess()
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                ALog.i(TAG, "blockUserSpeaker errorCode = " + errorCode)
                callback?.onFailed()
            }

            override fun get(): LpfChannel.DisableUserResp {
                return LpfChannel.DisableUserResp()
            }
        })
    }

    /**
     * Uses the same pattern as blockUserSpeaker with mTopSid. seconds and reason are passed
     * through unchanged. On success the callback receives the raw KickUserResp, so the caller must
     * inspect its fields.
     */
    override fun kickOutUser(targetUid: Long, seconds: Int, reason: String, callback: KickOutUserCallback?) {
        var ls = LongArray(1)
        for (i in 0 until 1) {
            ls.set(i, targetUid)
        }
        ChannelModel.kickOutUser(mTopSid, ls, seconds, reason, object : ServiceUtils.CallBack<LpfChannel.KickUserResp>() {
            override fun onMessageSuccess(response: ServiceResponse<LpfChannel.KickUserResp>) {
                ALog.i(TAG, "kickOutUser code = " + response + ".message.code")
                callback?.onSuccess(response.message)
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                ALog.i(TAG, "kickOutUser errorCode = " + errorCode)
                callback?.onFailed()
            }

            override fun get(): LpfChannel.KickUserResp {
                return LpfChannel.KickUserResp()
            }
        })
    }

    /**
     * While a callback is registered, kick-out notices for this user call it instead of showing
     * the toast.
     */
    override fun setUserKickOutCallback(callback: IKickOutCallback?) {
        mKickOutCallback = callback
    }

    override fun removeUserKickOutCallback() {
        mKickOutCallback = null
    }

    override fun getUserKickOutCallback(): IKickOutCallback? {
        return mKickOutCallback
    }

    /**
     * Unlike the block and kick calls, this uses the caller's sid rather than mTopSid. It does not
     * touch adminListMap itself.
     */
    override fun editChannelManager(sid: Long, targetUid: Long, op: Boolean, channelRole: Int, callback: Callback?) {
        ChannelModel.editChannelManager(sid, targetUid, op, channelRole, object : ServiceUtils.CallBack<LpfChannel.EditChannelManagerResp>() {
            override fun onMessageSuccess(response: ServiceResponse<LpfChannel.EditChannelManagerResp>) {
                ALog.i(TAG, "editChannelManager onMessageSuccess")
                callback?.onSuccess()
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                callback?.onFailed()
                ALog.i(TAG, "editChannelManager onMessageFail")
            }

            override fun get(): LpfChannel.EditChannelManagerResp {
                return LpfChannel.EditChannelManagerResp()
            }
        })
    }

    /**
     * Returns the shared LiveData at once, and the value arrives later. On failure role 0 is
     * posted, so observers cannot tell a failure from a reply of role 0.
     */
    override fun getChannelRole(sid: Long, uid: Long): MutableLiveData<ChannelRoleResp> {
        ChannelRepositiy.getChannelRole(sid, uid, object : ServiceUtils.SvcResultCusRetryCallBack<LpfChannel.GetChannelRoleResp>() {
            override fun onMessageSuccess(response: ServiceResponse<LpfChannel.GetChannelRoleResp>) {
                mChannelRoleRespRet.value = ChannelRoleResp(sid, uid, response.message.channelRole)
                ALog.i(TAG, "getChannelRole " + sid + "," + uid + "," + response.message.channelRole)
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                ALog.i(TAG, "getChannelRole errorCode= " + errorCode.code + ", message = " + errorCode.message)
                mChannelRoleRespRet.value = ChannelRoleResp(sid, uid, 0)
            }

            override fun get(): LpfChannel.GetChannelRoleResp {
                return LpfChannel.GetChannelRoleResp()
            }
        })
        return mChannelRoleRespRet
    }

    /**
     * On success, the server code is posted both as the LiveDataRet code and inside
     * ChannelManagerResp, with an empty message. On failure, the transport code and message are
     * posted and the response code is -1.
     */
    override fun transferChannelManager(sid: Long, uid: Long): MutableLiveData<LiveDataRet<ChannelManagerResp>> {
        ChannelRepositiy.transferChannelManager(uid, sid, object : ServiceUtils.SvcResultCusRetryCallBack<LpfChannel.TransferChannelManagerResp>() {
            override fun onMessageSuccess(response: ServiceResponse<LpfChannel.TransferChannelManagerResp>) {
                var resp = ChannelManagerResp(sid, uid, response.message.code)
                mTransferChannelManagerRet.value = LiveDataRet(response.message.code, "", resp)
                ALog.i(TAG, "transferChannelManager " + sid + "," + uid + "," + response.message.message)
            }

            override fun onMessageFail(errorCode: ServiceFailResult, ex: Exception?) {
                ALog.i(TAG, "transferChannelManager errorCode= " + errorCode.code + ", message = " + errorCode.message)
                var resp = ChannelManagerResp(sid, uid, -1)
                mTransferChannelManagerRet.value = LiveDataRet(errorCode.code, errorCode.message, resp)
            }

            override fun get(): LpfChannel.TransferChannelManagerResp {
                return LpfChannel.TransferChannelManagerResp()
            }
        })
        return mTransferChannelManagerRet
    }

    /**
     * Always returns the same non-null LiveData, despite the nullable return type.
     */
    override fun observeChannelManager(): MutableLiveData<List<LpfChannel.ChannelManager>>? {
        return mChannelManagerRet
    }

    /**
     * Scans mTopSid's cached list for mMyUid without stopping, so the last matching entry wins.
     * The role stays 4 when there is no list or no match. For example, with entries (uid 5, role
     * 2) and mMyUid 5 the result is 2, and with an empty cache it is 4.
     */
    override fun getSelfChannelRole(): MutableLiveData<Int> {
        var channelRole = 4
        var list = adminListMap[mTopSid]
        list?.let {
            for (it: LpfChannel.ChannelManager in it) {
                if (it.userInfo.uid == mMyUid) {
                    channelRole = it.channelRoleV2
                }
            }
        }
        // Posting only on a change keeps observers from firing when a refresh leaves the role the
        // same.
        if (mSelfChannelRoleRet.value == null || channelRole != mSelfChannelRoleRet.value) {
            mSelfChannelRoleRet.value = channelRole
        }
        ALog.i(TAG, "getSelfChannelRole " + mMyUid + "," + Dumper.dump(adminListMap) + "}")
        return mSelfChannelRoleRet
    }

}
