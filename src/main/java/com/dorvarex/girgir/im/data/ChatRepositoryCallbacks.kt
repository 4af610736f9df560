/*
 * ChatRpcCallback turns each RPC answer into a call of onResponse or onFailure, and each subclass
 * reshapes that for its caller: a boolean flag, a copied list, a nullable result, a resumed
 * continuation or an IDataCallback call. The subclasses differ in how they handle a non-zero code
 * or a failed request. Some report false, an empty list or null, some pass the code on, and some
 * make no call at all. Two topic callbacks write into ChatRepository.allImTopListData() with
 * postValue: one replaces the whole map, and the other merges a single tab into the current value.
 */
package com.dorvarex.girgir.im.data

import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.remote.MsgConvert
import com.dorvarex.girgir.service.request.ContinuationHolder
import com.girgir.proto.imdock.nano.Imdock
import com.girgir.proto.nano.FindYouMission
import com.girgir.proto.nano.FindYouPrivilege
import com.girgir.proto.nano.FindYouRelation
import com.girgir.proto.nano.FindYouYrpcNotice
import com.girgir.proto.nano.GirgirLiveplay
import com.girgir.proto.nano.GirgirNotice
import com.girgir.proto.nano.GirgirRevenue
import com.girgir.proto.nano.GirgirUser
import com.girgir.proto.relation.nano.Guard
import com.google.protobuf.nano.MessageNano
import com.yy.spf.proto.nano.SpfImdock
import com.yy.spf.proto.nano.SpfMission
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import log.LogUtil
import tv.athena.service.api.IMessageCallback
import tv.athena.service.api.MessageResponse
import tv.athena.service.api.ServiceFailResult

/*
 * The answers of ChatRepository's requests: each turns the server's response (or the failure of
 * the request) into the arguments its caller's callback takes. A response with a non-zero code
 * counts as a failure, with the response's message.
 */

/** Base of the callbacks below: [factory] gives the empty response the answer is read into. */
abstract class ChatRpcCallback<T : MessageNano>(private val factory: () -> T) : IMessageCallback<T> {
    /**
     * Each call of get() runs the factory again, so no empty response object is shared between
     * calls.
     */
    override fun get(): T = factory()

    override fun onMessageSuccess(response: MessageResponse<T>) {
        // The response goes to onResponse whatever its code; checking code is left to each
        // subclass.
        onResponse(response.rsp)
    }

    override fun onMessageFail(res: ServiceFailResult, error: Exception?) {
        // javaClass.simpleName is the runtime subclass, so the log line names the request, e.g.
        // "InviteGuardCallback failed …".
        LogUtil.info(ChatRepository.TAG, "${javaClass.simpleName} failed ${res.code} ${res.message}")
        // The exception is dropped; only the failure's code and message reach the subclass.
        onFailure(res.code, res.message)
    }

    abstract fun onResponse(rsp: T)

    abstract fun onFailure(code: Int, message: String)
}

class QueryHighPotentialListCallback(private val callback: (Boolean, List<GirgirNotice.HighPotentialItem>) -> Unit) :
    ChatRpcCallback<GirgirNotice.QueryHighPotentialListResp>({ GirgirNotice.QueryHighPotentialListResp() }) {
    // The flag is false for a non-zero code, but the response's items are still passed along.
    override fun onResponse(rsp: GirgirNotice.QueryHighPotentialListResp) = callback(rsp.code == 0, rsp.items.toList())
    override fun onFailure(code: Int, message: String) = callback(false, emptyList())
}

class MaleQuickReplyGivegiftCountCallback :
    ChatRpcCallback<GirgirRevenue.MaleQuickReplyGivegiftCountResp>({ GirgirRevenue.MaleQuickReplyGivegiftCountResp() }) {
    override fun onResponse(rsp: GirgirRevenue.MaleQuickReplyGivegiftCountResp) {
        // Only the code is logged; no caller is told of the answer.
        LogUtil.info(ChatRepository.TAG, "maleQuickReplyGivegiftCount ${rsp.code}")
    }
    override fun onFailure(code: Int, message: String) {}
}

class QueryMaleQuickReplyDataCallback(private val cont: Continuation<GirgirRevenue.QueryMaleQuickReplyDataResp?>) :
    ChatRpcCallback<GirgirRevenue.QueryMaleQuickReplyDataResp>({ GirgirRevenue.QueryMaleQuickReplyDataResp() }) {
    // Resumes with the response only when code is 0, and with null otherwise. A failure also
    // resumes with null, so null covers both cases. Each path resumes exactly once.
    override fun onResponse(rsp: GirgirRevenue.QueryMaleQuickReplyDataResp) = cont.resume(rsp.takeIf { it.code == 0 })
    override fun onFailure(code: Int, message: String) = cont.resume(null)
}

class QueryCallRecordCallback(private val callback: (Boolean, ArrayList<GirgirLiveplay.CallRecordItem>, String) -> Unit) :
    ChatRpcCallback<GirgirLiveplay.QueryCallRecordResp>({ GirgirLiveplay.QueryCallRecordResp() }) {
    // The server's message is passed on success as well, and the items are copied into a new
    // ArrayList.
    override fun onResponse(rsp: GirgirLiveplay.QueryCallRecordResp) = callback(rsp.code == 0, ArrayList(rsp.items.toList()), rsp.message)
    override fun onFailure(code: Int, message: String) = callback(false, arrayListOf(), message)
}

class QueryRecommendCallCallback(private val callback: (Boolean, ArrayList<GirgirLiveplay.RecommendCallItem>, String) -> Unit) :
    ChatRpcCallback<GirgirLiveplay.QueryRecommendCallResp>({ GirgirLiveplay.QueryRecommendCallResp() }) {
    override fun onResponse(rsp: GirgirLiveplay.QueryRecommendCallResp) = callback(rsp.code == 0, ArrayList(rsp.items.toList()), rsp.message)
    override fun onFailure(code: Int, message: String) = callback(false, arrayListOf(), message)
}

class QueryHighPotentialEntranceCallback(private val callback: (Boolean) -> Unit) :
    ChatRpcCallback<GirgirNotice.QueryHighPotentialEntranceResp>({ GirgirNotice.QueryHighPotentialEntranceResp() }) {
    // Gives true only when code is 0 and show is set; any other answer or failure gives false.
    override fun onResponse(rsp: GirgirNotice.QueryHighPotentialEntranceResp) = callback(rsp.code == 0 && rsp.show)
    override fun onFailure(code: Int, message: String) = callback(false)
}

class QueryTop1GuardMeCallback(private val callback: (Boolean, Guard.GuardUserInfo?, Boolean, String) -> Unit) :
    ChatRpcCallback<Guard.QueryTop1GuardMeResp>({ Guard.QueryTop1GuardMeResp() }) {
    override fun onResponse(rsp: Guard.QueryTop1GuardMeResp) = callback(rsp.code == 0, rsp.userInfo, rsp.enableNew, rsp.message)
    // On failure the guard is null and enableNew is false, next to the failure's message.
    override fun onFailure(code: Int, message: String) = callback(false, null, false, message)
}

class InviteGuardCallback(private val callback: (Boolean, String) -> Unit) :
    ChatRpcCallback<Guard.InviteGuardResp>({ Guard.InviteGuardResp() }) {
    override fun onResponse(rsp: Guard.InviteGuardResp) = callback(rsp.code == 0, rsp.message)
    override fun onFailure(code: Int, message: String) = callback(false, message)
}

class QueryGuardRelationCallback(private val callback: (Boolean, Guard.QueryGuardRelationResp, String) -> Unit) :
    ChatRpcCallback<Guard.QueryGuardRelationResp>({ Guard.QueryGuardRelationResp() }) {
    override fun onResponse(rsp: Guard.QueryGuardRelationResp) = callback(rsp.code == 0, rsp, rsp.message)
    // A failure passes a fresh, empty response rather than null, so the caller can read its fields
    // and get their defaults.
    override fun onFailure(code: Int, message: String) = callback(false, Guard.QueryGuardRelationResp(), message)
}

class QueryGuardRankListCallback(private val callback: (Boolean, ArrayList<Guard.GuardRankListItem>, String, Boolean) -> Unit) :
    ChatRpcCallback<Guard.QueryGuardRankListResp>({ Guard.QueryGuardRankListResp() }) {
    // enableNew is passed as the fourth argument; on failure it is false and the list is empty.
    override fun onResponse(rsp: Guard.QueryGuardRankListResp) =
        callback(rsp.code == 0, ArrayList(rsp.list.toList()), rsp.message, rsp.enableNew)
    override fun onFailure(code: Int, message: String) = callback(false, arrayListOf(), message, false)
}

class SendInviteImMsgCallback(private val callback: ((SpfImdock.SendInviteImMsgResp) -> Unit)?) :
    ChatRpcCallback<SpfImdock.SendInviteImMsgResp>({ SpfImdock.SendInviteImMsgResp() }) {
    override fun onResponse(rsp: SpfImdock.SendInviteImMsgResp) {
        // The whole response is passed without a check of its code; a failure calls nothing.
        callback?.invoke(rsp)
    }
    override fun onFailure(code: Int, message: String) {}
}

class MissYouClickCallback(private val callback: ((Boolean, String) -> Unit)?) :
    ChatRpcCallback<GirgirNotice.MissYouResp>({ GirgirNotice.MissYouResp() }) {
    override fun onResponse(rsp: GirgirNotice.MissYouResp) {
        // The callback is optional; when it is null, the answer is dropped on both paths.
        callback?.invoke(rsp.code == 0, rsp.message)
    }
    override fun onFailure(code: Int, message: String) {
        callback?.invoke(false, message)
    }
}

class SendHeartBeatCallback(private val callback: (Boolean, String, Int) -> Unit) :
    ChatRpcCallback<FindYouRelation.SaveLikerResp>({ FindYouRelation.SaveLikerResp() }) {
    override fun onResponse(rsp: FindYouRelation.SaveLikerResp) {
        // The third argument is the server's own code, so the caller can tell a non-zero answer
        // apart from success; a null message becomes "".
        callback(rsp.code == 0, rsp.message ?: "", rsp.code)
    }
    override fun onFailure(code: Int, message: String) {
        // A transport failure puts the failure's code in that same third slot.
        callback(false, message, code)
    }
}

class GetMissYouDayCallback(private val callback: (Int) -> Unit) :
    ChatRpcCallback<GirgirNotice.QueryMissYouResp>({ GirgirNotice.QueryMissYouResp() }) {
    override fun onResponse(rsp: GirgirNotice.QueryMissYouResp) {
        // The day is delivered only for code 0; any other answer, and any failure, calls nothing.
        if (rsp.code == 0) callback(rsp.day)
    }
    override fun onFailure(code: Int, message: String) {}
}

class DeduceVideoImIncomeCallback(private val callback: ((SpfImdock.DeduceVideoImIncomeResp) -> Unit)?) :
    ChatRpcCallback<SpfImdock.DeduceVideoImIncomeResp>({ SpfImdock.DeduceVideoImIncomeResp() }) {
    override fun onResponse(rsp: SpfImdock.DeduceVideoImIncomeResp) {
        // As with the invite message, the response goes out unchecked and a failure calls nothing.
        callback?.invoke(rsp)
    }
    override fun onFailure(code: Int, message: String) {}
}

/** Puts every tab's topics into ChatRepository.allImTopListData(). */
class QueryAllImTopicListV2Callback :
    ChatRpcCallback<FindYouYrpcNotice.QueryImTopicListV2Resp>({ FindYouYrpcNotice.QueryImTopicListV2Resp() }) {
    override fun onResponse(rsp: FindYouYrpcNotice.QueryImTopicListV2Resp) {
        if (rsp.code == 0) {
            // Replaces the whole map with a copy of topicMap keyed by tab, so tabs missing from
            // the answer disappear. A null topicMap posts an empty map.
            ChatRepository.allImTopListData().postValue(HashMap(rsp.topicMap ?: emptyMap()))
        }
    }
    override fun onFailure(code: Int, message: String) {}
}

class GetRecentVisitorsCallback(private val callback: ((GirgirUser.GetRecentVisitorsV2Resp?) -> Unit)?) :
    ChatRpcCallback<GirgirUser.GetRecentVisitorsV2Resp>({ GirgirUser.GetRecentVisitorsV2Resp() }) {
    override fun onResponse(rsp: GirgirUser.GetRecentVisitorsV2Resp) {
        callback?.invoke(rsp.takeIf { it.code == 0 })
    }
    override fun onFailure(code: Int, message: String) {
        callback?.invoke(null)
    }
}

class GetRecentVisitorsTipsReqCallback(private val callback: (GirgirUser.GetRecentVisitorsTipsResp) -> Unit) :
    ChatRpcCallback<GirgirUser.GetRecentVisitorsTipsResp>({ GirgirUser.GetRecentVisitorsTipsResp() }) {
    override fun onResponse(rsp: GirgirUser.GetRecentVisitorsTipsResp) {
        if (rsp.code == 0) callback(rsp)
    }
    override fun onFailure(code: Int, message: String) {}
}

class AddCustomizeImTopicV2Callback(private val callback: (Int, String) -> Unit) :
    ChatRpcCallback<FindYouYrpcNotice.AddNewImTopicV2Resp>({ FindYouYrpcNotice.AddNewImTopicV2Resp() }) {
    // The raw code goes to the caller, with 0 meaning success; a failure passes the transport's
    // code in the same place.
    override fun onResponse(rsp: FindYouYrpcNotice.AddNewImTopicV2Resp) = callback(rsp.code, rsp.message)
    override fun onFailure(code: Int, message: String) = callback(code, message)
}

/** Answers the caller and puts the tab's topics into ChatRepository.allImTopListData(). */
class QueryCustomizeImTopicListV2Callback(
    private val callback: (FindYouYrpcNotice.QueryImTopicListV2Resp) -> Unit,
    private val tabType: Int
) : ChatRpcCallback<FindYouYrpcNotice.QueryImTopicListV2Resp>({ FindYouYrpcNotice.QueryImTopicListV2Resp() }) {
    override fun onResponse(rsp: FindYouYrpcNotice.QueryImTopicListV2Resp) {
        if (rsp.code == 0) {
            // Only the requested tab is merged; the other tabs keep their current entries. If the
            // answer holds no such tab, nothing is posted.
            rsp.topicMap?.get(tabType)?.let { tab ->
                val all = HashMap(ChatRepository.allImTopListData().value ?: emptyMap())
                all[tabType] = tab
                ChatRepository.allImTopListData().postValue(all)
            }
        }
        // The caller is always answered with the full response, including when the code is
        // non-zero.
        callback(rsp)
    }
    override fun onFailure(code: Int, message: String) {
        // A failure is turned into a response carrying the failure's code and message, so the
        // caller handles both cases through one path.
        callback(FindYouYrpcNotice.QueryImTopicListV2Resp().apply { this.code = code; this.message = message })
    }
}

class GetGroupChatEnterCallback(private val callback: (Boolean) -> Unit) :
    ChatRpcCallback<GirgirLiveplay.QueryGameplayAndActivityDetailResp>({ GirgirLiveplay.QueryGameplayAndActivityDetailResp() }) {
    override fun onResponse(rsp: GirgirLiveplay.QueryGameplayAndActivityDetailResp) =
        callback(rsp.code == 0 && rsp.details.isNotEmpty())
    override fun onFailure(code: Int, message: String) = callback(false)
}

class EditCustomizeImTopicV2Callback(private val callback: (Int, String) -> Unit) :
    ChatRpcCallback<FindYouYrpcNotice.EditImTopicV2Resp>({ FindYouYrpcNotice.EditImTopicV2Resp() }) {
    // Same shape as adding a topic: the code and message come back unchanged.
    override fun onResponse(rsp: FindYouYrpcNotice.EditImTopicV2Resp) = callback(rsp.code, rsp.message)
    override fun onFailure(code: Int, message: String) = callback(code, message)
}

class DelCustomizeImTopicV2Callback(private val callback: (Boolean) -> Unit) :
    ChatRpcCallback<FindYouYrpcNotice.DelImTopicV2Resp>({ FindYouYrpcNotice.DelImTopicV2Resp() }) {
    override fun onResponse(rsp: FindYouYrpcNotice.DelImTopicV2Resp) = callback(rsp.code == 0)
    override fun onFailure(code: Int, message: String) = callback(false)
}

class TopCustomizeImTopicV2Callback(private val callback: (Boolean) -> Unit) :
    ChatRpcCallback<FindYouYrpcNotice.TopImTopicV2Resp>({ FindYouYrpcNotice.TopImTopicV2Resp() }) {
    override fun onResponse(rsp: FindYouYrpcNotice.TopImTopicV2Resp) = callback(rsp.code == 0)
    override fun onFailure(code: Int, message: String) = callback(false)
}

class ReceiveImGiftCallback(private val callback: IDataCallback<MutableList<SpfImdock.ImGiftReceiveResInfo>>?) :
    ChatRpcCallback<SpfImdock.ImGiftReceiveResp>({ SpfImdock.ImGiftReceiveResp() }) {
    override fun onResponse(rsp: SpfImdock.ImGiftReceiveResp) {
        // The list is delivered without a check of the response's code; a failure goes to
        // onDataNotAvailable.
        callback?.onDataLoaded(rsp.receiveResInfos.toMutableList())
    }
    override fun onFailure(code: Int, message: String) {
        callback?.onDataNotAvailable(code, message)
    }
}

class ReceiveImChatIncomeCallback(private val callback: IDataCallback<MutableList<SpfImdock.ImChatIncomeReceiveResInfo>>?) :
    ChatRpcCallback<SpfImdock.ImChatIncomeReceiveResp>({ SpfImdock.ImChatIncomeReceiveResp() }) {
    override fun onResponse(rsp: SpfImdock.ImChatIncomeReceiveResp) {
        // Like the gift receive answer, the list goes out without a code check.
        callback?.onDataLoaded(rsp.receiveResInfos.toMutableList())
    }
    override fun onFailure(code: Int, message: String) {
        callback?.onDataNotAvailable(code, message)
    }
}

class GetDailyImChatIncomeCallback(private val callback: IDataCallback<SpfImdock.GetDailyImChatIncomeResp>?) :
    ChatRpcCallback<SpfImdock.GetDailyImChatIncomeResp>({ SpfImdock.GetDailyImChatIncomeResp() }) {
    override fun onResponse(rsp: SpfImdock.GetDailyImChatIncomeResp) {
        // The whole response is delivered without a check of its code.
        callback?.onDataLoaded(rsp)
    }
    override fun onFailure(code: Int, message: String) {
        callback?.onDataNotAvailable(code, message)
    }
}

class FreezeImUserRequestCallback :
    ChatRpcCallback<SpfImdock.freezeImUserResp>({ SpfImdock.freezeImUserResp() }) {
    override fun onResponse(rsp: SpfImdock.freezeImUserResp) {
        // The answer is only logged; there is no caller callback.
        LogUtil.info(ChatRepository.TAG, "freezeImUserRequest ${rsp.code}")
    }
    override fun onFailure(code: Int, message: String) {}
}

class OpenFlippedChatCallback(private val callback: IDataCallback<FindYouPrivilege.OpenFlippedChatResp>?) :
    ChatRpcCallback<FindYouPrivilege.OpenFlippedChatResp>({ FindYouPrivilege.OpenFlippedChatResp() }) {
    override fun onResponse(rsp: FindYouPrivilege.OpenFlippedChatResp) {
        // A non-zero code takes the same onDataNotAvailable path as a failed request, with the
        // server's code and message.
        if (rsp.code == 0) callback?.onDataLoaded(rsp) else callback?.onDataNotAvailable(rsp.code, rsp.message)
    }
    override fun onFailure(code: Int, message: String) {
        callback?.onDataNotAvailable(code, message)
    }
}

class GetFlippedChatsCallback(private val callback: ((MutableList<FindYouPrivilege.FlippedChat>) -> Unit)?) :
    ChatRpcCallback<FindYouPrivilege.GetFlippedChatsResp>({ FindYouPrivilege.GetFlippedChatsResp() }) {
    override fun onResponse(rsp: FindYouPrivilege.GetFlippedChatsResp) {
        // The chats are delivered only for code 0; otherwise nothing is called.
        if (rsp.code == 0) callback?.invoke(rsp.chats.toMutableList())
    }
    override fun onFailure(code: Int, message: String) {}
}

class GetFlippedMissionProgressInfoCallback(private val callback: ((SpfMission.MissionProgressMsg) -> Unit)?) :
    ChatRpcCallback<SpfMission.GetFlippedMissionProgressInfoResp>({ SpfMission.GetFlippedMissionProgressInfoResp() }) {
    override fun onResponse(rsp: SpfMission.GetFlippedMissionProgressInfoResp) {
        // Delivered whenever a progress message is present, without a check of the code.
        rsp.missionProgressMsg?.let { callback?.invoke(it) }
    }
    override fun onFailure(code: Int, message: String) {}
}

/** Picks targetUid's entry out of the returned map. */
class GetFlippedChatCallback(
    private val callback: ((FindYouPrivilege.FlippedChat) -> Unit)?,
    private val targetUid: Long
) : ChatRpcCallback<FindYouPrivilege.GetFlippedChatMapResp>({ FindYouPrivilege.GetFlippedChatMapResp() }) {
    override fun onResponse(rsp: FindYouPrivilege.GetFlippedChatMapResp) {
        // Only targetUid's entry is delivered; if the map lacks that uid, nothing is called.
        if (rsp.code == 0) rsp.chatMap?.get(targetUid)?.let { callback?.invoke(it) }
    }
    override fun onFailure(code: Int, message: String) {}
}

class GetFlippedChatConfigCallback(private val callback: ((FindYouPrivilege.GetFlippedChatConfigResp) -> Unit)?) :
    ChatRpcCallback<FindYouPrivilege.GetFlippedChatConfigResp>({ FindYouPrivilege.GetFlippedChatConfigResp() }) {
    override fun onResponse(rsp: FindYouPrivilege.GetFlippedChatConfigResp) {
        // The response goes out only for code 0; any other answer, and any failure, is silent.
        if (rsp.code == 0) callback?.invoke(rsp)
    }
    override fun onFailure(code: Int, message: String) {}
}

class QueryFlippedRemindInfoCallback(private val callback: ((FindYouPrivilege.QueryFlippedRemindInfoResp?) -> Unit)?) :
    ChatRpcCallback<FindYouPrivilege.QueryFlippedRemindInfoResp>({ FindYouPrivilege.QueryFlippedRemindInfoResp() }) {
    override fun onResponse(rsp: FindYouPrivilege.QueryFlippedRemindInfoResp) {
        // null stands for both a non-zero code and a failed request.
        callback?.invoke(rsp.takeIf { it.code == 0 })
    }
    override fun onFailure(code: Int, message: String) {
        callback?.invoke(null)
    }
}

class QueryImInterceptStatusReqCallback(private val callback: (Int) -> Unit) :
    ChatRpcCallback<Imdock.QueryImInterceptStatusResp>({ Imdock.QueryImInterceptStatusResp() }) {
    override fun onResponse(rsp: Imdock.QueryImInterceptStatusResp) {
        // The status is delivered only for code 0; otherwise nothing is called.
        if (rsp.code == 0) callback(rsp.status)
    }
    override fun onFailure(code: Int, message: String) {}
}

class GetUserIntimacyHotListCallback(private val callback: ((MutableList<GirgirNotice.UserIntimacy>?) -> Unit)?) :
    ChatRpcCallback<GirgirNotice.GetUserIntimacyListResp>({ GirgirNotice.GetUserIntimacyListResp() }) {
    override fun onResponse(rsp: GirgirNotice.GetUserIntimacyListResp) {
        // A non-zero code gives null, and so does a failure.
        callback?.invoke(if (rsp.code == 0) rsp.userIntimacies.toMutableList() else null)
    }
    override fun onFailure(code: Int, message: String) {
        callback?.invoke(null)
    }
}

/** Resumes the waiting caller with the map, or an empty map when the request fails. */
class GetUserIntimacyMapCallback(private val holder: ContinuationHolder<Map<Long, GirgirNotice.UserIntimacy>>) :
    ChatRpcCallback<GirgirNotice.GetUserIntimacyMapResp>({ GirgirNotice.GetUserIntimacyMapResp() }) {
    override fun onResponse(rsp: GirgirNotice.GetUserIntimacyMapResp) {
        // The continuation is nullable; when the holder has none, nothing is resumed. Success
        // copies the map into a HashMap, a null map gives an empty one, and a non-zero code gives
        // an empty map.
        holder.continuation?.resume(if (rsp.code == 0) HashMap(rsp.userIntimacyMap ?: emptyMap()) else linkedMapOf())
    }
    override fun onFailure(code: Int, message: String) {
        holder.continuation?.resume(linkedMapOf())
    }
}

class GetImConfigCallback(private val callback: IDataCallback<GirgirNotice.GetImConfigResp>?) :
    ChatRpcCallback<GirgirNotice.GetImConfigResp>({ GirgirNotice.GetImConfigResp() }) {
    override fun onResponse(rsp: GirgirNotice.GetImConfigResp) {
        // A non-zero code is reported through onDataNotAvailable, like a failed request.
        if (rsp.code == 0) callback?.onDataLoaded(rsp) else callback?.onDataNotAvailable(rsp.code, rsp.message)
    }
    override fun onFailure(code: Int, message: String) {
        callback?.onDataNotAvailable(code, message)
    }
}

class GetKissLotteryGiftCallback(private val callback: ((MutableList<FindYouMission.KissLotteryGiftGroup>?) -> Unit)?) :
    ChatRpcCallback<FindYouMission.GetKissLotteryGiftResp>({ FindYouMission.GetKissLotteryGiftResp() }) {
    override fun onResponse(rsp: FindYouMission.GetKissLotteryGiftResp) {
        // The groups are copied for code 0; any other answer, and any failure, gives null.
        callback?.invoke(if (rsp.code == 0) rsp.groups.toMutableList() else null)
    }
    override fun onFailure(code: Int, message: String) {
        callback?.invoke(null)
    }
}

class QueryKissGameRuleDescCallback(private val callback: ((String) -> Unit)?) :
    ChatRpcCallback<FindYouMission.QueryGameRuleDescResp>({ FindYouMission.QueryGameRuleDescResp() }) {
    override fun onResponse(rsp: FindYouMission.QueryGameRuleDescResp) {
        // The rule text is delivered only for code 0.
        if (rsp.code == 0) callback?.invoke(rsp.desc)
    }
    override fun onFailure(code: Int, message: String) {}
}

class QueryKissLotteryLogsCallback(private val callback: ((FindYouMission.QueryKissLotteryLogsResp?) -> Unit)?) :
    ChatRpcCallback<FindYouMission.QueryKissLotteryLogsResp>({ FindYouMission.QueryKissLotteryLogsResp() }) {
    override fun onResponse(rsp: FindYouMission.QueryKissLotteryLogsResp) {
        callback?.invoke(rsp.takeIf { it.code == 0 })
    }
    override fun onFailure(code: Int, message: String) {
        callback?.invoke(null)
    }
}

class QueryMatchMakerRelationCallback(private val callback: ((FindYouRelation.MatchMakerRelationResult?) -> Unit)?) :
    ChatRpcCallback<FindYouRelation.QueryMatchMakerRelationResp>({ FindYouRelation.QueryMatchMakerRelationResp() }) {
    override fun onResponse(rsp: FindYouRelation.QueryMatchMakerRelationResp) {
        // The result field is passed for code 0, null otherwise.
        callback?.invoke(if (rsp.code == 0) rsp.result else null)
    }
    override fun onFailure(code: Int, message: String) {
        callback?.invoke(null)
    }
}

class QueryUserCouplesPrivilegeCallback(private val callback: ((FindYouPrivilege.QueryUserCouplesPResp?) -> Unit)?) :
    ChatRpcCallback<FindYouPrivilege.QueryUserCouplesPResp>({ FindYouPrivilege.QueryUserCouplesPResp() }) {
    override fun onResponse(rsp: FindYouPrivilege.QueryUserCouplesPResp) {
        callback?.invoke(rsp.takeIf { it.code == 0 })
    }
    override fun onFailure(code: Int, message: String) {
        callback?.invoke(null)
    }
}

class QueryUserLoginStatusCallback(private val callback: ((MutableMap<Long, Int>) -> Unit)?) :
    ChatRpcCallback<GirgirUser.QueryUserLoginStatusResp>({ GirgirUser.QueryUserLoginStatusResp() }) {
    override fun onResponse(rsp: GirgirUser.QueryUserLoginStatusResp) {
        // The login-status map is copied, and a null map becomes empty; a non-zero code or a
        // failure calls nothing.
        if (rsp.code == 0) callback?.invoke(HashMap(rsp.userLoginStatus ?: emptyMap()))
    }
    override fun onFailure(code: Int, message: String) {}
}

class GetImRecommendUserListCallback(private val callback: ((List<GirgirUser.UserInfo>?) -> Unit)?) :
    ChatRpcCallback<GirgirNotice.GetImRecommendUserListResp>({ GirgirNotice.GetImRecommendUserListResp() }) {
    override fun onResponse(rsp: GirgirNotice.GetImRecommendUserListResp) {
        // The users are copied for code 0; otherwise, and on failure, the caller gets null.
        callback?.invoke(if (rsp.code == 0) rsp.userInfos.toList() else null)
    }
    override fun onFailure(code: Int, message: String) {
        callback?.invoke(null)
    }
}

class QueryImTopicAuthCallback(private val callback: (GirgirNotice.QueryImTopicAuthResp) -> Unit) :
    ChatRpcCallback<GirgirNotice.QueryImTopicAuthResp>({ GirgirNotice.QueryImTopicAuthResp() }) {
    override fun onResponse(rsp: GirgirNotice.QueryImTopicAuthResp) {
        // Delivered only for code 0; a failure is silent.
        if (rsp.code == 0) callback(rsp)
    }
    override fun onFailure(code: Int, message: String) {}
}

class GetBannerListCallback(private val callback: ((List<GirgirLiveplay.Banner>?) -> Unit)?) :
    ChatRpcCallback<GirgirLiveplay.GetBannerListResp>({ GirgirLiveplay.GetBannerListResp() }) {
    override fun onResponse(rsp: GirgirLiveplay.GetBannerListResp) {
        // The banners for code 0; null for any other answer or a failure.
        callback?.invoke(if (rsp.code == 0) rsp.banners.toList() else null)
    }
    override fun onFailure(code: Int, message: String) {
        callback?.invoke(null)
    }
}

class QueryIMGamesCallback(private val callback: ((GirgirLiveplay.QueryGameplayAndActivityDetailResp?) -> Unit)?) :
    ChatRpcCallback<GirgirLiveplay.QueryGameplayAndActivityDetailResp>({ GirgirLiveplay.QueryGameplayAndActivityDetailResp() }) {
    override fun onResponse(rsp: GirgirLiveplay.QueryGameplayAndActivityDetailResp) {
        // The whole response for code 0; null for any other answer or a failure.
        callback?.invoke(rsp.takeIf { it.code == 0 })
    }
    override fun onFailure(code: Int, message: String) {
        callback?.invoke(null)
    }
}

/** Converts the roaming history of the chat with toUid (a JSON array) into messages. */
class QueryHistoryImReqCallback(
    private val errorCallback: ((com.syroren.im.Error) -> Unit)?,
    private val callback: ((List<Msg>) -> Unit)?,
    private val toUid: Long
) : ChatRpcCallback<SpfImdock.QueryHistoryImResp>({ SpfImdock.QueryHistoryImResp() }) {
    override fun onResponse(rsp: SpfImdock.QueryHistoryImResp) {
        // A non-zero code reports an Error with the server's code and message and returns, so no
        // messages are delivered.
        if (rsp.code != 0) {
            errorCallback?.invoke(com.syroren.im.Error(rsp.code, rsp.message))
            return
        }
        // errorCallback is handed on to MsgConvert as well, so it may also be called during the
        // conversion.
        callback?.invoke(MsgConvert.convertHistoryMsg(toUid, rsp.msgContent, errorCallback))
    }
    override fun onFailure(code: Int, message: String) {
        // A failed request reports through the same error callback, with the transport's code and
        // message.
        errorCallback?.invoke(com.syroren.im.Error(code, message))
    }
}

class GetMaskedInfoCallback(private val callback: IDataCallback<GirgirLiveplay.GetMaskedInfoResp>?) :
    ChatRpcCallback<GirgirLiveplay.GetMaskedInfoResp>({ GirgirLiveplay.GetMaskedInfoResp() }) {
    override fun onResponse(rsp: GirgirLiveplay.GetMaskedInfoResp) {
        // A non-zero code takes the onDataNotAvailable path, like a failed request.
        if (rsp.code == 0) callback?.onDataLoaded(rsp) else callback?.onDataNotAvailable(rsp.code, rsp.message)
    }
    override fun onFailure(code: Int, message: String) {
        callback?.onDataNotAvailable(code, message)
    }
}
