package com.duowan.voice.zeus.repo

import com.yy.lpfm2.clientproto.nano.Lpfm2ClientChannel
import kotlinx.coroutines.suspendCancellableCoroutine
import tv.athena.live.ILiveCallback
import tv.athena.livesdk.repo.LiveSdkRepo
import kotlin.coroutines.resume

/** The users in a room's channel, a page at a time. */
class ZeusUsersRepository {

    /** The room's user count and the users of page pageNo; (0, empty) when the request fails. */
    suspend fun queryUsers(sessionId: Long, pageNo: Int, pageSize: Int): Pair<Int, List<Lpfm2ClientChannel.ChannelUserInfo>> =
        suspendCancellableCoroutine { cont ->
            LiveSdkRepo.getOnlineUserList(sessionId, pageNo, pageSize, object : ILiveCallback<Lpfm2ClientChannel.GetOnlineUserListResp> {
                override fun onDataLoaded(result: Lpfm2ClientChannel.GetOnlineUserListResp) {
                    if (cont.isActive) cont.resume(Pair(result.total, result.users.toList()))
                }

                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    if (cont.isActive) cont.resume(Pair(0, emptyList()))
                }
            })
        }

    /** As queryUsers, each user with the roles held in channel channelId. */
    suspend fun fetchUsers(channelId: Long, pageNo: Int, pageSize: Int): Pair<Int, List<Lpfm2ClientChannel.ChannelRoleInfo>> {
        val (count, users) = queryUsers(channelId, pageNo, pageSize)
        return Pair(count, users.map { u ->
            Lpfm2ClientChannel.ChannelRoleInfo().apply {
                sid = channelId.toString()
                user = u.user
                userInfo = u.user
                roleId = u.roleId
            }
        })
    }
}
