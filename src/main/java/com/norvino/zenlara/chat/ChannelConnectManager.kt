/*
 * Keeps the app's record of joined group chat channels in step with the push service, the
 * messaging SDK and the server. initWithUid wires push subscriptions and a connection listener.
 * onHummerLogin then rejoins locally stored sessions and reconciles them against the server's
 * group list, and leaveAllChannels tears everything down on logout. Every join or leave goes
 * through joinChannel2 or removeChannel, which update the shared joinedChannelIds list under the
 * object's lock. They also update the current-channel LiveData and the cache pool's
 * recoverGroupId, and notify ZenlaRaService before calling ChannelService.
 */
package com.norvino.zenlara.chat

import androidx.lifecycle.MutableLiveData
import channel.ChannelJoinConfig
import channel.CivilizationHolder
import com.syroren.im.Error
import com.syroren.im.HMR
import com.syroren.im.channel.ChannelService
import com.syroren.im.channel.model.ChannelType
import com.syroren.im.model.message.TextMessage
import com.norvino.zenlara.ZenlaRaSdk
import com.norvino.zenlara.apply.ApplyRepository
import com.norvino.zenlara.chat.repository.BusinessRepository
import com.norvino.zenlara.chat.repository.HummerRepository
import com.norvino.zenlara.push.PushManager
import com.norvino.zenlara.service.ISubscription
import com.norvino.zenlara.service.ZenlaRaService
import com.yy.spf.groupchat.client.ClientChat
import com.yy.spf.groupchat.common.CommonEnums
import event.ExitOrJoinGroupEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.log.LogFacade
import chat.ChatRoomMember
import pushevent.ConnectionStateMessage
import pushevent.ResourceHelper
import session.GroupSessionInfo
import tv.athena.core.sly.Sly
import tv.athena.util.FP

object ChannelConnectManager {

    private val LOG_TAG = "ChannelConnectManager"
    /**
     * Stays 0 until initWithUid runs, so joins made before that report uid 0 to ZenlaRaService.
     */
    private var currentUid = 0L

    // Hummer 登录后为 true、登出后为 false；为 false 时加入频道会直接回调失败
    @Volatile
    var hummerInitialized = false
        private set
    private val joinedChannelIds: ArrayList<String> = ArrayList()

    private var removedFromGroupSubscription: ISubscription? = null
    private var applyJoinResultSubscription: ISubscription? = null
    private var familyTitleSubscription: ISubscription? = null
    private var disbandGroupSubscription: ISubscription? = null
    private var connectionStateSubscription: ISubscription? = null
    private var groupCreatedSubscription: ISubscription? = null

    // 当前频道
    private val currentChannelLiveData = MutableLiveData<String>()

    /**
     * currentUid is the uid sent with the ZenlaRaService join and leave calls.
     */
    fun initWithUid(uid: Long) {
        currentUid = uid
        applyJoinResultSubscription = PushManager.subscribeApplyJoinResult {
            onApplyJoinGroupResult(it)
        }
        removedFromGroupSubscription = PushManager.subscribeRemovedFromGroup {
            onRemovedFromGroup(it)
        }
        disbandGroupSubscription = PushManager.subscribeDisbandGroup {
            onDisbandGroup(it)
        }
        groupCreatedSubscription = PushManager.subscribeGroupCreated {
            onGroupCreated(it)
        }
        familyTitleSubscription = PushManager.subscribeFamilyTitle {
            Sly.post(ResourceHelper(it.groupId, it.imageUrl))
        }

        connectionStateSubscription = PushManager.subscribeConnectionState { request, response, state, authBean ->
            Sly.post(ConnectionStateMessage(request, response, state, authBean))
        }

        HMR.addHummerListener(object : HMR.HummerListener {
            override fun onConnectionStateChanged(
                oldState: HMR.ConnectionState?,
                newState: HMR.ConnectionState?,
                reason: String?
            ) {
                // The flag is cleared in leaveAllChannels, so reconnect events after logout do not
                // trigger a refetch.
                if (hummerInitialized) {
                    LogFacade.info(LOG_TAG, "onConnectionStateChanged from $oldState toState $newState")
                    if (newState == HMR.ConnectionState.Connected) {
                        // 重连成功
                        LogFacade.info(LOG_TAG, "onConnectionStateChanged reconnect")
                        fetchChannelsFromNet()
                    }
                }
            }

            override fun onHummerTokenWillExpired() {}

            override fun onForceoutOffline(code: Int, reason: String?) {}

            override fun onP2PTextMessageReceived(sender: ChatRoomMember?, message: TextMessage?) {
            }
        })
    }

    /**
     * The server's group list is applied only when the fetch reports success; a failed fetch
     * leaves local state untouched.
     */
    fun fetchChannelsFromNet() {
        LogFacade.info(LOG_TAG, "init channel from net")
        BusinessRepository.fetchGroups { b, list ->
            if (b) {
                syncChannelsFromNet(list)
            }
        }
    }

    @Synchronized
    fun joinChannel2(channelId: String, result: ((Boolean) -> Unit)? = null) {
        if (!hummerInitialized) {
            LogFacade.info(LOG_TAG, "$channelId join error，hummer not init")
            result?.invoke(false)
            return
        }
        if (joinedChannelIds.contains(channelId)) {
            LogFacade.info(LOG_TAG, "$channelId already join")
            result?.invoke(true)
            return
        }
        ApplyRepository.getApplyNum(channelId)

        // Added optimistically. The failure callback below removes it again and tells
        // ZenlaRaService to leave, undoing the bookkeeping of the join.
        joinedChannelIds.add(channelId)
        currentChannelLiveData.postValue(channelId)
        CurGroupChatDataCachePool.recoverGroupId = channelId

        ZenlaRaService.joinGroup(channelId, currentUid)

        LogFacade.info(LOG_TAG, "joinChannel:$channelId")
        ChannelService.getInstance()
            .joinChannel(
                CivilizationHolder(channelId, "cn"),
                ChannelType.Group,
                ChannelJoinConfig(),
                object : HMR.Completion {
                    override fun onFailed(err: Error) {
                        LogFacade.info(LOG_TAG, "joinChannel:$channelId onFailed$err")
                        // The completion may arrive outside the synchronized method, so the
                        // removal takes the object lock explicitly.
                        synchronized(ChannelConnectManager) {
                            joinedChannelIds.remove(channelId)
                        }
                        ZenlaRaService.leaveGroup(channelId, currentUid)
                        result?.invoke(false)
                    }

                    override fun onSuccess() {
                        LogFacade.info(LOG_TAG, "joinChannel:$channelId onSuccess")
                        result?.invoke(true)
                    }
                }
            )
    }


    @Synchronized
    private fun removeChannel(channelId: String, exit: Boolean = false) {
        if (!joinedChannelIds.contains(channelId)) {
            LogFacade.info(LOG_TAG, "$channelId already leave")
        }
        CurGroupChatDataCachePool.recoverGroupId = null
        joinedChannelIds.remove(channelId)
        // Clears the current channel on any removal, even when a different channel was the current
        // one.
        currentChannelLiveData.postValue(null)

        ZenlaRaService.leaveGroup(channelId, currentUid)

        LogFacade.info(LOG_TAG, "exitChannel:$channelId")
        if (exit) {
            ChannelService.getInstance()
                .exitChannel(
                    CivilizationHolder(channelId, "cn"),
                    ChannelType.Group,
                    object : HMR.Completion {
                        override fun onFailed(err: Error) {
                            LogFacade.info(
                                LOG_TAG,
                                "exitChannel" + channelId + " onFailed" + err
                            )
                        }

                        override fun onSuccess() {
                            LogFacade.info(LOG_TAG, "exitChannel:$channelId onSuccess")
                        }
                    })
        } else {
            ChannelService.getInstance()
                .leaveChannel(
                    CivilizationHolder(channelId, "cn"),
                    ChannelType.Group,
                    object : HMR.Completion {
                        override fun onFailed(err: Error) {
                            LogFacade.info(
                                LOG_TAG,
                                "leaveChannel" + channelId + " onFailed" + err
                            )
                        }

                        override fun onSuccess() {
                            LogFacade.info(LOG_TAG, "leaveChannel:$channelId onSuccess")
                        }
                    })
        }
    }

    fun hasJoinedChannel(channelId: String): Boolean {
        return getJoinedChannelIds().contains(channelId)
    }

    fun getCurrentChannelLiveData() = currentChannelLiveData

    fun getFirstChannelId() = getJoinedChannelIds().getOrNull(0)

    @Synchronized
    fun getJoinedChannelIds(): ArrayList<String> {
        return ArrayList<String>().apply {
            addAll(joinedChannelIds)
        }
    }

    /**
     * The flag is cleared first so that joins attempted during or after teardown fail fast. The
     * loop runs over a copy, because removeChannel mutates the list. The default exit=false makes
     * this a leaveChannel rather than an exitChannel.
     */
    fun leaveAllChannels() {
        hummerInitialized = false
        LogFacade.info(LOG_TAG, "leave all channel，On hummer logout")
        getJoinedChannelIds().forEach {
            removeChannel(it)
        }
    }

    /**
     * The flag must be set before the coroutine starts, or each joinChannel2 call would fail.
     * Local sessions are joined first, then the net fetch removes channels the server no longer
     * lists and adds new ones.
     */
    fun onHummerLogin() {
        hummerInitialized = true
        LogFacade.info(LOG_TAG, "get need join channel,On hummer login")
        GlobalScope.launch(Dispatchers.IO) {
            val localSessions = HummerRepository.getLocalSessions()
            LogFacade.info(LOG_TAG, "local session first: ${localSessions.firstOrNull()?.channelId}")
            localSessions.forEach {
                LogFacade.info(LOG_TAG, "local session init, $it")
                joinChannel2(it.channelId)
                // Posted for every local session whether or not its join succeeds, because
                // joinChannel2 is called without a callback.
                Sly.post(ExitOrJoinGroupEvent(false, arrayListOf(it.channelId)))
            }
            fetchChannelsFromNet()
        }
    }

    private fun onApplyJoinGroupResult(applyJoinGroupResultUniCast: ClientChat.ApplyJoinGroupResultUnicast) {
        LogFacade.info(LOG_TAG, "applyJoinGroupResultUniCast $applyJoinGroupResultUniCast")
        // Push results for other users are ignored. Only AUTO_PASSED or PASSED statuses with a
        // non-null groupInfo lead to a join.
        if (applyJoinGroupResultUniCast.uid != ZenlaRaSdk.getUid()) {
            return
        }
        if (applyJoinGroupResultUniCast.auditStatus == CommonEnums.ApplyJoinGroupAuditStatus.AUTO_PASSED ||
            applyJoinGroupResultUniCast.auditStatus == CommonEnums.ApplyJoinGroupAuditStatus.PASSED){
            LogFacade.info(LOG_TAG, "applyJoinGroupResultUniCast pass ${applyJoinGroupResultUniCast.groupInfo}")
            applyJoinGroupResultUniCast.groupInfo?.let {
                joinNewChannel(GroupSessionInfo.fromGroupInfo(it))
            }
        }
    }

    private fun onGroupCreated(groupCreatedUniCast: ClientChat.GroupCreatedUnicast) {
        groupCreatedUniCast.groupInfo?.let {
            LogFacade.info(LOG_TAG, "groupCreatedUniCast create group success $it")
            joinNewChannel(GroupSessionInfo.fromGroupInfo(it))
        }
    }

    /**
     * Local persistence happens only after a successful join: the session is saved, the role is
     * updated only when the current user owns the group, and the last 50 messages are loaded. Then
     * a join event is posted. On failure only the callback is told.
     */
    private fun joinNewChannel(channelInfo: GroupSessionInfo, result: ((Boolean) -> Unit)? = null) {
        LogFacade.info(LOG_TAG, "joinNewChannelInner $channelInfo")
        joinChannel2(channelInfo.channelId) {
            if (it) {
                HummerRepository.saveSession(channelInfo)
                if (channelInfo.ownerUid == ZenlaRaSdk.getUid()) {
                    HummerRepository.updateRole(channelInfo.channelId, channelInfo.role)
                }
                HummerRepository.loadSessionMessages(channelInfo.channelId, 50)
                Sly.post(ExitOrJoinGroupEvent(false, arrayListOf(channelInfo.channelId)))
                result?.invoke(true)
            } else {
                result?.invoke(false)
            }
        }
    }

    private fun onDisbandGroup(disbandGroupBroadcast: ClientChat.DisbandGroupBroadcast) {
        LogFacade.info(
                                LOG_TAG,
                                "disbandGroupBroadcast group over channel: ${disbandGroupBroadcast.groupId} "
        )
        // Null or empty group ids are skipped. Otherwise the channel goes through
        // leaveChannelInner, which exits it (exit=true) and deletes its stored data.
        if (!disbandGroupBroadcast.groupId.isNullOrEmpty()) {
            disbandGroupBroadcast.groupId?.let { leaveChannelInner(arrayListOf(it)) }
        }
    }

    private fun onRemovedFromGroup(removedFromGroupUniCast: ClientChat.RemovedFromGroupUnicast) {
        LogFacade.info(
                                LOG_TAG,
                                "removedFromGroupUniCast remove from channel: ${removedFromGroupUniCast.groupId} "
        )
        if (!removedFromGroupUniCast.groupId.isNullOrEmpty()) {
            removedFromGroupUniCast.groupId?.let { arrayListOf(it) }?.let {
                leaveChannelInner(it)
            }
        }
    }

    /**
     * First asks the business server to add the user by channel id. The returned family group info
     * is then joined through joinNewChannel, so the caller's callback reflects the later join
     * result.
     */
    fun joinGroupByChannelId(channelId: String, result: ((Boolean) -> Unit)? = null) {
        BusinessRepository.inviteJoinGroupByChannelId(channelId = channelId, result = { success, info ->
            if (success) {
                joinNewChannel(GroupSessionInfo.fromFamilyGroupInfo(info.groupInfo), result)
            } else {
                result?.invoke(false)
            }
        })
    }

    fun leaveChannelById(channelId: String) {
        leaveChannelInner(arrayListOf(channelId))
    }

    /**
     * Exits each channel, then deletes stored channels and sessions and posts one leave event for
     * the whole list. This happens even when the list is empty, as it is when a net sync finds
     * nothing to remove.
     */
    private fun leaveChannelInner(needDeleteIds: ArrayList<String>) {
        LogFacade.info(LOG_TAG, "leaveChannelInner needDeleteIds:$needDeleteIds")
        needDeleteIds.forEach {
            removeChannel(it, true)
        }
        HummerRepository.deleteChannels(needDeleteIds)
        HummerRepository.deleteSessions(needDeleteIds)
        Sly.post(ExitOrJoinGroupEvent(true, needDeleteIds))
    }

    /**
     * Example: joined [A, B] and server [B, C] leads to A being exited and C being joined. B is
     * kept. A null or empty server list removes every joined channel.
     */
    private fun syncChannelsFromNet(groups: ArrayList<ClientChat.GroupInfo>?) {
        val localChannelIds = getJoinedChannelIds()
        val netChannelIds = ArrayList<String>()
        groups?.forEach {
            netChannelIds.add(it.groupId)
        }

        // 删除本地有，网络没有的
        val needDeleteIds = ArrayList<String>()
        localChannelIds.forEach {
            if (!netChannelIds.contains(it)) {
                LogFacade.info(LOG_TAG, "delete channel form net $it")
                needDeleteIds.add(it)
            }
        }
        leaveChannelInner(needDeleteIds)

        // 加入网络有的
        groups?.forEach {
            if (!localChannelIds.contains(it.groupId)) {
                LogFacade.info(LOG_TAG, "new channel form net $it")
                joinNewChannel(GroupSessionInfo.fromGroupInfo(it), null)
            }

            LogFacade.info(LOG_TAG, "dealChannelFromNet localFirstSessionGroupId ${it.groupId }")
            // Overwritten on each pass, so it ends as the last server group's id. joinChannel2 has
            // already set it synchronously for new groups, so this value wins.
            CurGroupChatDataCachePool.recoverGroupId = it.groupId
        }

        // With no groups from the server, no channel stays joined, so the recovery id is cleared.
        if (FP.empty(groups)) {
            CurGroupChatDataCachePool.recoverGroupId = null
        }
    }
}
