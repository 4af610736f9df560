/*
 * Tracks the logged-in user's free-message allowance. queryUserFreeMsgNum fetches it once over
 * RPC, stores it in the fields and the per-recipient map, and sets isInit so later calls answer
 * locally through hasFreeMsgToUser. strategyType chooses between one shared pool (0) and a
 * per-recipient quota with a cap on recipients (1). updateFreeMsgStatus and
 * updateSystemTriggerTime adjust that state, and may clear isInit so the next query goes back to
 * the server. Separately, per-uid counters in the config store limit how often trigger types 1, 3
 * and 4 are set on messages: setSystemMsgTriggerType reads these counters and
 * updateSystemTriggerTime increments them.
 */
package com.dorvarex.girgir.im.data

import axis.Axis
import auth.IdGenerator
import com.dorvarex.girgir.im.data.entity.Msg
import com.dorvarex.girgir.im.data.event.IMQueryFreeMsgNumEvent
import com.dorvarex.girgir.profile.api.IUserService
import com.dorvarex.girgir.service.request.GirGirRpcService
import com.dorvarex.girgir.service.request.RpcRequest
import com.yy.spf.proto.nano.SpfImdock.FreeMsgUsedInfo
import com.yy.spf.proto.nano.SpfImdock.QueryMaleUserFreeMsgNumV1Req
import com.yy.spf.proto.nano.SpfImdock.QueryMaleUserFreeMsgNumV1Resp
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import app.log.LogFacade
import rpc.ServiceResponse
import storage.AppStorage
import tv.athena.core.sly.Sly
import tv.athena.service.api.ServiceFailResult

/**
 * 免费消息额度：查询、判定与本地触发次数记录
 */
class FreeMessageRepository{

    companion object {
        private const val TAG = "FreeMessageRepo"

        private const val SERVER_NAME = "spfImdock"
        private const val FUNC_QUERY_MALE_USER_FREE_MSG_NUM = "queryMaleUserFreeMsgNumV1"

        /**
         * Key prefixes: the current uid is appended so each account keeps its own counter, e.g.
         * "firstMsgLimit_" + 1001.
         */
        private const val SpFirstMsgLimit = "firstMsgLimit_"
        private const val SpFourMsgLimit = "fourMsgLimit_"
        private const val SpThreeMsgLimit = "threeMsgLimit_"
        /**
         * Maximum number of times each trigger type may be set per account: type 1 once, type 3
         * twice, type 4 once.
         */
        private const val FirstMsgLimitTime = 1
        private const val ThreeMsgLimitTime = 2
        private const val FourMsgLimitTime = 1
    }

    /**
     * 0 means one shared pool counted by totalFreeMsgNum, 1 means per-recipient quotas, and any
     * other value yields no free messages in hasFreeMsgToUser.
     */
    var strategyType = 0
    var initFreeMsgForOne = 0
    private var initFreeUserNum = 0
    var hasFreeMsgFlag = false
    var totalFreeMsgNum = 0
    var initTotalFreeMsgNum = 0
    var noticeMsg = ""
    /**
     * Keyed by recipient uid. Under strategy 1 its size is the number of recipient slots already
     * taken, compared against initFreeUserNum.
     */
    private var freeMsgUserInfoMap : MutableMap<Long, FreeMsgUsedInfo> = mutableMapOf()
    /**
     * While true, queryUserFreeMsgNum answers from the cached fields without sending a request.
     */
    var isInit = false

    /**
     * Restores the initial defaults, so hasFreeMsgToUser returns false until the next query
     * refetches from the server.
     */
    fun clearData(){
        strategyType = 0
        initFreeMsgForOne = 0
        initFreeUserNum = 0
        hasFreeMsgFlag = false
        totalFreeMsgNum = 0
        initTotalFreeMsgNum = 0
        noticeMsg = ""
        freeMsgUserInfoMap = mutableMapOf()
        isInit = false
        LogFacade.info(TAG, "clearData")
    }

    /**
     * Decides from cached state only. Example for strategy 1 with initFreeUserNum 3 and
     * initFreeMsgForOne 2: a uid absent from a map of size 2 gets true because a slot is left,
     * while a uid present with usedNum 2 gets false.
     */
    fun hasFreeMsgToUser(uid: Long): Boolean {
        //总开关判定
        if(!hasFreeMsgFlag) {
            LogFacade.debug(TAG, "hasFreeMsgToUser hasFreeMsgFlag:${hasFreeMsgFlag}")
            return false
        }
        if(strategyType == 0) {
            LogFacade.debug(TAG, "hasFreeMsgToUser plan A ${totalFreeMsgNum > 0}")
            return totalFreeMsgNum > 0
        }else if(strategyType == 1) {
            if(initFreeUserNum <= 0) return false
            val hasFreeUser = initFreeUserNum > freeMsgUserInfoMap.size
            val user = freeMsgUserInfoMap[uid]
            LogFacade.info(TAG, "hasFreeMsgToUser plan B hasFreeUser:${hasFreeUser} user:${user}")
            if(user == null) {
                return hasFreeUser
            }else{
                return user.usedNum < initFreeMsgForOne
            }
        }
        LogFacade.info(TAG, "hasFreeMsgToUser other strategyType")
        return false
    }

    /**
     * Resumes exactly once on every path: cached answer, not logged in, RPC failure, non-zero
     * result code, or success. The caller stays suspended until the callback fires.
     */
    suspend fun queryUserFreeMsgNum(targetUid: Long): Boolean = suspendCoroutine { continuation ->
        LogFacade.info(TAG, "queryUserFreeMsgNum targetUid:${targetUid} isInit:${isInit}")

        if (isInit) {
            continuation.resume(hasFreeMsgToUser(targetUid))
        } else {
            Axis.getService(IUserService::class.java)?.getCurrentUserInfo()
            Axis.getService(IUserService::class.java)?.getCurrentUserInfo()
            // Without a login no request is sent and the answer is false. isInit stays false, so a
            // later call tries again.
            if (!IdGenerator.isLogin()) {
                LogFacade.info(TAG, "not login return")
                continuation.resume(false)
                return@suspendCoroutine
            }

            val req = QueryMaleUserFreeMsgNumV1Req()
            val u = RpcRequest<QueryMaleUserFreeMsgNumV1Resp>().apply {
                funcName = FUNC_QUERY_MALE_USER_FREE_MSG_NUM
                serverName = SERVER_NAME
                request = req
            }
            GirGirRpcService.sendRequest(u, object : GirGirRpcService.CallBack<QueryMaleUserFreeMsgNumV1Resp> {
                override fun onMessageFail(errorCode: ServiceFailResult, msg: Exception?){
                    LogFacade.errorMessage(
                        TAG,
                        "queryMaleUserFreeMsgNum error: $errorCode" + ",msg = " + msg
                    )
                    continuation.resume(false)
                }

                override fun onMessageSuccess(response: ServiceResponse<QueryMaleUserFreeMsgNumV1Resp>) {
                    val resp = response.message
                    LogFacade.info(TAG, "queryMaleUserFreeMsgNum success, result = $resp")
                    // Fields are overwritten only on code 0. On any other code the previous state
                    // and isInit are kept and false is returned.
                    if(resp.code == 0){
                        strategyType = response.message.strategyType
                        initFreeMsgForOne = response.message.initFreeMsgForOne
                        initFreeUserNum = response.message.initFreeUserNum
                        hasFreeMsgFlag = response.message.hasFreeMsgFlag
                        totalFreeMsgNum = response.message.totalFreeMsgNum
                        initTotalFreeMsgNum = response.message.initTotalFreeMsgNum
                        noticeMsg = response.message.noticeMsg

                        // The map is rebuilt from usedInfoList so it matches the server. If toUid
                        // repeats, the later entry overwrites the earlier one.
                        if(freeMsgUserInfoMap.isNotEmpty()) freeMsgUserInfoMap.clear()
                        response.message?.usedInfoList?.let {
                            for (idx in it.indices) {
                                freeMsgUserInfoMap[it[idx].toUid] = it[idx]
                            }
                        }

                        // Listeners are notified of the new allowance. isInit is set before
                        // resuming, so a query made right after the resume uses the cache.
                        Sly.post(IMQueryFreeMsgNumEvent())
                        isInit = true
                        continuation.resume(hasFreeMsgToUser(targetUid))
                    } else {
                        continuation.resume(false)
                    }
                }

                // Hands GirGirRpcService an empty response instance of the expected type.
                override fun get(): QueryMaleUserFreeMsgNumV1Resp {
                    return QueryMaleUserFreeMsgNumV1Resp()
                }
            })
        }
    }

    /**
     * Sets systemMsgTriggerType on msg only while the stored count for that type is below its
     * limit, and always for types other than 1, 3 and 4. Example: with a threeMsgLimit_ count of 2
     * against a limit of 2, type 3 is not set and msg keeps its previous value.
     */
    fun setSystemMsgTriggerType(msg: Msg, msgType: Int) {
        when (msgType) {
            1 -> {
                // A missing config store or key reads as 0, so the first occurrence is always
                // allowed.
                val times = AppStorage.getConfigStore()?.getInt(SpFirstMsgLimit + IdGenerator.getUid(), 0) ?: 0
                LogFacade.info(TAG, "firstMsgLimit_ times: $times limit $FirstMsgLimitTime")
                if (times < FirstMsgLimitTime) {
                    msg.systemMsgTriggerType = msgType
                }
            }
            3 -> {
                val times = AppStorage.getConfigStore()?.getInt(SpThreeMsgLimit + IdGenerator.getUid(), 0) ?: 0
                LogFacade.info(TAG, "threeMsgLimit_ times: $times limit $ThreeMsgLimitTime")
                if (times < ThreeMsgLimitTime) {
                    msg.systemMsgTriggerType = msgType
                }
            }
            4 -> {
                val times = AppStorage.getConfigStore()?.getInt(SpFourMsgLimit + IdGenerator.getUid(), 0) ?: 0
                LogFacade.info(TAG, "fourMsgLimit_ times: $times limit $FourMsgLimitTime")
                if (times < FourMsgLimitTime) {
                    msg.systemMsgTriggerType = msgType
                }
            }
            else -> {
                msg.systemMsgTriggerType = msgType
            }
        }
        LogFacade.info(TAG, "setSystemMsgTriggerType: ${msg.systemMsgTriggerType}")
    }

    /**
     * Under strategy 0 any update turns the flag off. Under strategy 1 the map is replaced by
     * updateList, and the flag stays on unless the list covers at least initFreeUserNum recipients
     * and each has reached initFreeMsgForOne. Example: with initFreeUserNum 2 and quota 3, usedNum
     * values 3 and 1 give true, while 3 and 3 give false.
     */
    fun updateFreeMsgStatus(updateList: Array<FreeMsgUsedInfo>) {
        LogFacade.info(TAG, "updateMaleFreeMsgStatus strategyType:${strategyType} initFreeMsgForOne:${initFreeMsgForOne} initFreeUserNum:${initFreeUserNum} hasFreeMsgFlag:${hasFreeMsgFlag} totalFreeMsgNum:${totalFreeMsgNum} initTotalFreeMsgNum:${initTotalFreeMsgNum}")
        LogFacade.info(TAG, "updateMaleFreeMsgStatus ${updateList.size}")
        if(strategyType == 0) {
            hasFreeMsgFlag = false
            LogFacade.info(TAG, "plan a, all free msg already used hasFreeMsgFlag:${hasFreeMsgFlag}")
        }else if(strategyType == 1) {
            freeMsgUserInfoMap.clear()
            for (i in updateList.indices) {
                freeMsgUserInfoMap[updateList[i].toUid] = updateList[i]
            }

            var allUsed = false
            // Fewer entries than initFreeUserNum means a recipient slot is still free, so allUsed
            // stays false without checking usage.
            if(updateList.size >= initFreeUserNum) {
                allUsed = true
                for (i in updateList.indices) {
                    val freeMsg = freeMsgUserInfoMap[updateList[i].toUid]
                    if (freeMsg != null && freeMsg.usedNum < initFreeMsgForOne) {
                        allUsed = false
                        LogFacade.info(TAG, "still have FreeMsgForOne")
                    }
                }
            }

            hasFreeMsgFlag = !allUsed;
            LogFacade.info(TAG, "plan b, hasFreeMsgFlag:${hasFreeMsgFlag}")
        }
        // Posted for every strategyType, including values other than 0 and 1 that change nothing
        // here.
        Sly.post(IMQueryFreeMsgNumEvent())
    }

    /**
     * Marks the cache stale when the local view of the allowance may differ from the server's,
     * then increments the stored counter for msg's trigger type.
     */
    fun updateSystemTriggerTime(msg: Msg) {
        if(strategyType == 0) {
            // If the pool still equals its initial size, the cached total was never reduced
            // locally, so isInit is cleared and the next query refetches.
            if(totalFreeMsgNum == initTotalFreeMsgNum) {
                LogFacade.info(TAG, "updateSystemTriggerTime totalFreeMsgNum == initTotalFreeMsgNum")
                isInit = false
            }
        }else {
            // A slot is taken locally with usedNum 1 only while slots remain. If recieveUid is
            // already present, its entry is replaced with usedNum 1 and the size does not change.
            if(freeMsgUserInfoMap.size < initFreeUserNum) {
                freeMsgUserInfoMap[msg.recieveUid] = FreeMsgUsedInfo().apply{
                    usedNum = 1
                    toUid = msg.recieveUid
                }

                LogFacade.info(TAG, "updateSystemTriggerTime freeMsgUserInfoMap.size < initFreeUserNum")
                isInit = false
            }
        }

        // Each call adds one to the counter for types 1, 3 and 4 by reading and then writing the
        // value, and other types are not counted. If the config store is null, nothing is written.
        when (msg.systemMsgTriggerType) {
            1 -> {
                var times = AppStorage.getConfigStore()?.getInt(SpFirstMsgLimit + IdGenerator.getUid(), 0) ?: 0
                AppStorage.getConfigStore()?.putInt(SpFirstMsgLimit + IdGenerator.getUid(), ++times)
            }
            3 -> {
                var times = AppStorage.getConfigStore()?.getInt(SpThreeMsgLimit + IdGenerator.getUid(), 0) ?: 0
                AppStorage.getConfigStore()?.putInt(SpThreeMsgLimit + IdGenerator.getUid(), ++times)
            }
            4 -> {
                var times = AppStorage.getConfigStore()?.getInt(SpFourMsgLimit + IdGenerator.getUid(), 0) ?: 0
                AppStorage.getConfigStore()?.putInt(SpFourMsgLimit + IdGenerator.getUid(), ++times)
            }
        }
    }
}
