package com.dorvarex.girgir.im.ui.chat

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dorvarex.girgir.im.data.db.relation.MsgWithUser
import com.dorvarex.girgir.im.data.db.relation.SessionWithUsers
import com.dorvarex.girgir.im.data.entity.User
import com.dorvarex.girgir.im.impl.InvisibleManager
import com.dorvarex.girgir.service.request.RpcRequest
import com.dorvarex.girgir.service.request.send
import com.dorvarex.girgir.service.request.RequestResult
import com.yy.spf.proto.nano.SpfMission
import kotlinx.coroutines.launch

/**
 * The state of one private chat, shared by the chat screen and its dialogs (scoped to the host
 * activity): the other user, the session, the pages of unread sessions to jump to.
 */
class ChatBusinessViewModel : ViewModel() {

    /** The uid of the user this chat is with. */
    var targetUid: Long = 0L

    val uid: Long
        get() = targetUid

    val userLiveData = MutableLiveData<User>()

    /** The user card at the head of the chat: a USERCARD message with the user. */
    val msgWithUserLiveData = MutableLiveData<MsgWithUser>()

    val sessionLiveData = MutableLiveData<SessionWithUsers?>()

    /** Whether the signed-in user hides their online status from the target. */
    val invisibleLiveData = MutableLiveData<Boolean>()

    /** The uids (as text) of the other sessions with unread messages, the next one first. */
    val uidListLiveData = MutableLiveData<List<String>>()

    /** Whether the special-fate tip was shown in this chat. */
    var tipShown = false

    /** Whether opening this chat should send the greeting IM message. */
    var shouldSendImMsg = false

    private val missionInfosLiveData = MutableLiveData<Array<SpfMission.MissionInfo>?>()

    fun getMissionInfosLiveData(): LiveData<Array<SpfMission.MissionInfo>?> = missionInfosLiveData

    /** Loads the newcomer missions (rewards of certification); null when the request fails. */
    fun loadNewUserMissionGroupInfo() {
        viewModelScope.launch {
            val result = RpcRequest<SpfMission.GetRegisterMissionGroupProgressInfoReq>().apply {
                serverName = "spfMission"
                functionName = "getRegisterMissionGroupProgressInfo"
                reqParam = SpfMission.GetRegisterMissionGroupProgressInfoReq()
            }.send({ SpfMission.GetRegisterMissionGroupProgressInfoResp() }, { code }, { message })
            missionInfosLiveData.value = (result as? RequestResult.Success)?.data?.missionInfos
        }
    }

    /** Flips whether the signed-in user hides their online status from the target. */
    fun toggleInvisible() {
        val uid = targetUid
        viewModelScope.launch {
            setInvisibleReq(uid, if (InvisibleManager.isInvisible(uid)) 0 else 1)
        }
    }

    /** Pins the session with uid when it is not pinned (isTop false), unpins it otherwise. */
    fun toggleTargetSessionTop(uid: Long, isTop: Boolean) {
        viewModelScope.launch {
            toggleTargetSessionTop(isTop, uid)
        }
    }
}
