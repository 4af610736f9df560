/*
 * Sends a batch hello to chosen users and relays the outcome through a callback. The server is
 * first asked for hello content for the selected uids. For each returned config, it then sends the
 * optional matchmaker tips and builds one audio or text OldFriendRandomMsg. Finally it hands those
 * messages to the IM service. The callback receives 1 on success, or -2 when the server reports
 * code 1001.
 */
package com.dorvarex.girgir.home.oldfriend

import axis.ServiceHub
import com.girgir.proto.nano.FindYouUserPromote
import com.dorvarex.girgir.commonresource.callback.IDataCallback
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.home.R
import com.dorvarex.girgir.home.batchhello.BatchHelloViewModel
import com.dorvarex.girgir.im.IIMChatService
import com.dorvarex.girgir.im.OldFriendRandomMsg
import com.dorvarex.girgir.profile.api.IUserService
import app.log.LogFacade

/**
 * 批量打招呼
 */
class OldFriendViewModel : BatchHelloViewModel() {

    companion object {
        val TAG = "OldFriendViewModel"
        val DEFAULT_TYPE = 0
        val SECOND_TYPE = 1

        /** The hello text type of a random hello: one of the two kinds, at random. */
        fun randomHelloText(): Int = listOf(DEFAULT_TYPE, SECOND_TYPE).random()
    }

    /**
     * Each of the two tip strings is sent only when it is not blank. Equality and hashing cover
     * the uid and both tips.
     */
    class RandomSendHelloUser(val uid: Long,
                              val matchMakerSenderTip: String = "", // 打招呼成功后发tip给打招呼发送者的文案
                              val matchMakerRecverTip: String = "") { // 打招呼成功后发tip给打招呼接收者的文案

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is RandomSendHelloUser) return false

            if (uid != other.uid) return false
            if (matchMakerSenderTip != other.matchMakerSenderTip) return false
            if (matchMakerRecverTip != other.matchMakerRecverTip) return false

            return true
        }

        override fun hashCode(): Int {
            var result = uid.hashCode()
            result = 31 * result + matchMakerSenderTip.hashCode()
            result = 31 * result + matchMakerRecverTip.hashCode()
            return result
        }

        override fun toString(): String {
            return "RandomSendHelloUser(uid=$uid, matchMakerSenderTip=$matchMakerSenderTip, matchMakerRecverTip=$matchMakerRecverTip)"
        }
    }

    /**
     * An empty selection returns without invoking the callback. If IUserService is unavailable,
     * nothing is requested and the callback never fires.
     */
    fun sendHelloToUsers(selectUsers: List<RandomSendHelloUser>, voiceDuration: Int, callback: ((Int) -> Unit)) {
        if (selectUsers.isEmpty()) {
            LogFacade.info(TAG, "random send with null user, ignored.")
            return
        }

        val uidList = selectUsers.map { it.uid }
        ServiceHub.getService(IUserService::class.java)?.run {
            getAccostContent(uidList.toLongArray(), voiceDuration, object : IDataCallback<FindYouUserPromote.BatchStrikeUpV1Resp> {
                override fun onDataLoaded(result: FindYouUserPromote.BatchStrikeUpV1Resp) {
                    // A non-zero code stops processing. Code 1001 invokes the callback with -2 and
                    // shows a string resource toast. Any other code only shows the server message,
                    // and the callback is not invoked.
                    if (result.code != 0) {
                        if (result.code == 1001) {
                            callback.invoke(-2)
                            ToastUtils.showToastRes(R.string.not_enough_money_to_send)
                        } else {
                            ToastUtils.showShortToast(result.message)
                        }
                        LogFacade.info(TAG, "randomSendHelloWords code = ${result.code}, ${result.message}.")
                        return
                    }
                    val allowConfigs = result.configs
                    val ims = ServiceHub.getService(IIMChatService::class.java)
                    // Tips are matched to configs by uid, and the first selected user with that
                    // uid wins. If the IM service is missing, every iteration skips, so no tips
                    // are sent.
                    allowConfigs.withIndex().forEach {
                        if (ims == null) {
                            return@forEach
                        }
                        LogFacade.info(TAG, "hello content = ${it.value}.")
                        val matchMakerSipModel = selectUsers.firstOrNull {user ->  user.uid == it.value.uid }
                        val senderTip = matchMakerSipModel?.matchMakerSenderTip ?: ""
                        val receverTip = matchMakerSipModel?.matchMakerRecverTip ?: ""
                        if (senderTip.isNotBlank()) {
                            ims.sendMatchMakerSenderTips(it.value.uid, senderTip)
                        }
                        if (receverTip.isNotBlank()) {
                            ims.sendMatchMakerRecverTips(it.value.uid, receverTip)
                        }
                    }

                    var list = emptyList<OldFriendRandomMsg>()
                    // Messages are built only for uids the server returned configs for. For text
                    // messages the content is also passed as the last argument, and a 1 is passed
                    // instead of 0.
                    allowConfigs.withIndex().forEach {
                        LogFacade.info(TAG, "hello content = ${it.value}.")
                        // 语音消息与文字消息分别构造
                        list = if (it.value.isAudioMsg){
                            list + OldFriendRandomMsg(true, it.value.uid, it.value.content, it.value.duration, result.free,0,"")
                        }else{
                            list + OldFriendRandomMsg(false, it.value.uid, it.value.content, it.value.duration, result.free,1,it.value.content)
                        }
                    }
                    LogFacade.info(TAG, "list size ${list.size}")
                    if (list.isNotEmpty()) {
                        // The full selected uid list is passed, not only the uids that received
                        // configs. For example, if A and B are selected but only A has a config,
                        // the call gets one message and both uids.
                        ServiceHub.getService(IIMChatService::class.java)?.sendOldFriendRandomMsgs(list, uidList)
                    }
                    callback.invoke(1)
                }

                // Only error code 1001 shows the description and reports -2. Other errors are
                // logged, and the callback is never invoked.
                override fun onDataNotAvailable(errorCode: Int, desc: String) {
                    LogFacade.info(TAG, "randomSendHelloWords errorCode = $errorCode, desc = $desc.")
                    if (errorCode == 1001) {
                        ToastUtils.showShortToast(desc)
                        callback.invoke(-2)
                    }
                }
            })
        }
    }
}
