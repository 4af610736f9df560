/*
 * Builds the user list that is shown for link invites. loadApplyUsers queries the server, removes
 * the current user and passes the rest to buildUserList. buildUserList gives each user a status
 * and the list is published to ZeusRoom.userLinkLiveData. Statuses are applied in order: the
 * default, then any status recorded in OpSendInRoomInvite.inviteStatuses, then LINKING when the
 * user is on the mic, so being on the mic wins.
 */
package com.duowan.voice.room.operate

import auth.UserSession
import com.duowan.voice.room.roomlink.LinkInviteStatus
import com.duowan.voice.room.roomlink.UserInfoWithLinkStatus
import com.duowan.voice.videochat.link.LinkRepository
import com.duowan.voice.zeus.ZeusRoom
import com.duowan.voice.zeus.ZeusSession
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirUser
import com.dorvarex.girgir.commonresource.callback.IDataCallback

/**
 * 连麦邀请列表管理 — 加载房间内其他用户并标记连麦状态
 */
class LinkUserListLoader {

    /**
     * 构建 UserInfoWithLinkStatus 列表的公共逻辑
     */
    fun buildUserList(
        userInfoList: List<GirgirUser.UserInfo>?,
        defalutStatus: LinkInviteStatus,
        userApplyPositionMap: Map<Long, Int>? = null
    ): List<UserInfoWithLinkStatus> {
        val dataList = ArrayList<UserInfoWithLinkStatus>()
        // A null list returns an empty list. A user missing from the position map, or every user
        // when the map is null, gets position 0.
        userInfoList?.forEach { userInfo ->
            val position = userApplyPositionMap?.get(userInfo.uid) ?: 0
            val infoStatus = UserInfoWithLinkStatus(defalutStatus, userInfo, position)
            val existStatus = OpSendInRoomInvite.inviteStatuses[userInfo.uid]
            if (existStatus != null) {
                infoStatus.status = existStatus
            }
            // This check overrides any recorded invite status; for example, a user recorded as
            // invited but already seated shows LINKING.
            if (ZeusRoom.isUserOnMic(userInfo.uid)) {
                infoStatus.status = LinkInviteStatus.LINKING
            }
            dataList.add(infoStatus)
        }
        return dataList
    }

    /** 加载申请和其他用户列表 */
    fun loadApplyUsers() {
        LinkRepository.queryApplyAndOtherUserList(
            ZeusSession.getSid(),
            2,
            object : IDataCallback<GirgirLiveplay.QueryApplyAndOtherUserListResp> {
                override fun onDataLoaded(result: GirgirLiveplay.QueryApplyAndOtherUserListResp) {
                    // No position map is passed here, so every entry gets position 0, and a null
                    // server list still publishes an empty list.
                    ZeusRoom.userLinkLiveData.value = buildUserList(
                        result.otherUserInfoList
                            ?.filter { it.uid != UserSession.getUid() }
                            ?.let { ArrayList(it) }
                            ?: ArrayList(),
                        LinkInviteStatus.INVITE
                    )
                }

                // On failure userLinkLiveData keeps its previous value.
                override fun onDataNotAvailable(errorCode: Int, desc: String) { }
            }
        )
    }
}
