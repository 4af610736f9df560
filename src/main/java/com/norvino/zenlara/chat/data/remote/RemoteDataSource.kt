/*
 * Connects the app's chat layer to the IM SDK's chat and roaming services for channel messages.
 * Building an instance registers a listener. Incoming messages for joined channels are dropped if
 * they are not newer than the timestamp saved by the last history fetch; the rest are converted,
 * checked and emitted on newMsgFlow. Deletions go to messageCallback. fetchHistoryMessage loads
 * history, saves the first message's timestamp per uid and passes the valid messages to
 * historyCallback. sendMessage reports the send result through its callback, then turns failure
 * codes into toasts or bus events on the main thread.
 */
package com.norvino.zenlara.chat.data.remote

import android.os.Handler
import android.os.Looper
import axis.ServiceHub
import log.LogUtil
import com.syroren.im.Error
import com.syroren.im.HMR
import com.syroren.im.channel.model.ChannelId
import com.syroren.im.model.chat.Message
import com.syroren.im.service.ChatService
import com.syroren.im.service.RoamingService
import com.norvino.zenlara.ZenlaRaSdk
import com.norvino.zenlara.api.IFamilyCall
import com.norvino.zenlara.chat.ChannelConnectManager
import com.norvino.zenlara.util.SharedPrefUtils
import event.CensorEvent
import event.ResultEvent
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import org.json.JSONObject
import tv.athena.core.sly.Sly
import tv.athena.util.toast.ToastUtil
import model.ChatMessage
import roaming.DecodedIndex
import roaming.HistoryResult

internal class RemoteDataSource : IRemoteDataSource {

    private val tag = "RemoteDataSource"
    /**
     * Joined with the current uid so each user has a separate stored cutoff. fetchHistoryMessage
     * writes it and the receive listener reads it.
     */
    private val fetchTimeKey = "fetchTime"

    /**
     * Read when a history fetch succeeds, so it must be set before that result arrives. If it is
     * null, the fetched list is discarded.
     */
    var historyCallback: ((ArrayList<ChatMessage>) -> Unit)? = null
    var messageCallback: ((ChatMessage) -> Unit)? = null
    /**
     * Created lazily on first use. With the default MutableSharedFlow settings there is no replay,
     * so a message emitted while nobody is collecting is lost.
     */
    private val newMsgFlowLazy = lazy { MutableSharedFlow<ChatMessage>() }
    val newMsgFlow: MutableSharedFlow<ChatMessage>
        get() = newMsgFlowLazy.value


    /**
     * Registered at construction, so live events can reach newMsgFlow and messageCallback as soon
     * as the instance exists.
     */
    init {

        HMR.getService(ChatService::class.java).addMessageListener(null,
            object : ChatService.MessageListener {
                override fun beforeSendingMessage(msg: Message) {

                }

                override fun afterSendingMessage(msg: Message) {

                }

                override fun beforeReceivingMessage(msg: Message) {
                }

                override fun afterReceivingMessage(msg: Message) {
                    val rec = msg.receiver
                    // Only channel receivers that ChannelConnectManager reports as joined get
                    // through; every other message is only logged.
                    if (rec is ChannelId && ChannelConnectManager.hasJoinedChannel(rec.identity)) {
                        LogUtil.i(tag, "receiving a new message $msg")

                        // Each message gets its own MainScope coroutine, so the preference read
                        // and the suspending emit run on the main dispatcher, not on the
                        // listener's thread.
                        MainScope().launch {
                            val updateTime =
                                SharedPrefUtils.getLong2(fetchTimeKey + ZenlaRaSdk.instance.uid)
                            // Messages not newer than the last history fetch are dropped
                            val isAfter = (msg.timestamp) > updateTime
                            // With a stored cutoff of 1000, a message stamped 1000 is dropped and
                            // one stamped 1001 is emitted.
                            if (isAfter) {
                                val chatMsg = CivilizationHolder.toChatMessage(msg)

                                // Converted messages that fail the check are skipped without a
                                // log, the same filter the history path uses.
                                if (CivilizationHolder.isValid(chatMsg)) {
                                    newMsgFlow.emit(chatMsg)
                                }
                            } else {
                                LogUtil.i(tag, "丢弃消息 $msg")
                            }
                        }
                    } else {
                        LogUtil.i(
                            tag,
                            "receiving a new message，but no this group chat msg $msg " +
                                    "channelId: ${rec as? ChannelId}"
                        )
                    }
                }

                override fun onMessageModified(msg: Message) {
                }

                override fun onReceiptMessageReceived(msg: Message) {

                }

                override fun onDeleteMessage(msg: Message) {
                    val rec = msg.receiver
                    if (rec is ChannelId && ChannelConnectManager.hasJoinedChannel(rec.identity)) {
                        LogUtil.i(tag, "delete a new message $msg")
                        // Unlike the receive path, a deletion is forwarded without the isValid
                        // check or the timestamp cutoff.
                        messageCallback?.invoke(CivilizationHolder.toChatMessage(msg))
                    } else {
                        LogUtil.i(
                            tag,
                            "delete a new message，but no this group chat msg $msg" +
                                    "channelId: ${rec as? ChannelId}"
                        )
                    }
                }

                override fun onRevokeMessage(msg: Message) {
                    val rec = msg.receiver
                    if (rec is ChannelId && ChannelConnectManager.hasJoinedChannel(rec.identity)) {
                        // A revoke is only logged; no callback or flow is notified.
                        LogUtil.i(tag, "revoke a new message $msg")
                    } else {
                        LogUtil.i(
                            tag,
                            "revoke a new message，but no this group chat msg $msg" +
                                    "channelId: ${rec as? ChannelId}"
                        )
                    }
                }
            })
    }

    override fun fetchHistoryMessage(channelId: String, limit: Int) {
        LogUtil.i(tag, "fetchHistoryMessage,channel: $channelId,limit: $limit")
        // Only the limit is set on the index before it is passed to the fetch.
        val timeIndex = DecodedIndex()
        timeIndex.setLimit(limit)
        // If the service lookup returns null, nothing is fetched and no callback fires.
        HMR.getService(RoamingService::class.java)?.fetchHistoryMessages(
            ChannelId(channelId, "cn"),
            timeIndex,
            object : HMR.CompletionArg<HistoryResult>() {
                override fun onSuccess(arg: HistoryResult?) {
                    LogUtil.i(
                        tag,
                        "fetchHistoryMessage succcess,channel: $channelId, " +
                                "msgs : ${arg?.messages?.size}"
                    )
                    // A null result or null message list skips the callback entirely. An empty
                    // list leaves the stored cutoff unchanged but still calls historyCallback with
                    // an empty list.
                    arg?.messages?.apply {
                        // The timestamp of element 0 becomes the cutoff the live listener compares
                        // against.
                        this.getOrNull(0)?.let { msg ->
                            SharedPrefUtils.putLong2(
                                fetchTimeKey + ZenlaRaSdk.instance.uid,
                                msg.timestamp
                            )
                        }

                        // filterTo builds the ArrayList that the callback type requires.
                        val result: ArrayList<ChatMessage> =
                            this.map { m -> CivilizationHolder.toChatMessage(m) }.filterTo(
                                ArrayList()
                            ) { CivilizationHolder.isValid(it) }

                        historyCallback?.invoke(
                            result
                        )
                    }

                }

                // On failure historyCallback is not called, so the caller gets no result at all.
                override fun onFailed(e: Error?) {
                    LogUtil.i(tag, "fetchHistoryMessage failed,channel: $channelId, error :$e")
                }
            })
    }

    override fun sendMessage(channelId: String, msg: ChatMessage, callback: (Boolean, ChatMessage) -> Unit) {
        LogUtil.i(tag, "hummer send Message,channel: ${channelId},msg: $msg")

        val messagePack = MessagePack.toMessage(msg)
        messagePack.pushContent=MessagePack.pushContent(msg)
        messagePack.receiver = ChannelId(channelId, "cn")
        // The callback always receives the caller's original ChatMessage, not the SDK message
        // built from it.
        HMR.getService(ChatService::class.java).send(messagePack, object : HMR.Completion() {
            override fun onSuccess() {
                LogUtil.i(tag, "hummer send success")
                callback(true, msg)
            }

            override fun onFailed(e: Error?) {
                var defaultToast = "消息发送失败"
                val code = e?.code
                LogUtil.i(tag, "hummer send failed $e  code:${code}")
                // The callback runs before any toast handling, whatever the error code.
                callback(false, msg)

                // 50001, 50002 and 50004 toast the SDK description directly. 50003 reads "content"
                // from JSON in the description. 50005 posts a ResultEvent, and 3007 checks censor
                // details. Any other code shows the default text.
                when (code) {
                    50001 -> {
                        postToast(e?.desc)
                    }
                    50002 -> {
                        postToast(e?.desc)
                    }
                    50003 -> {
                        // If the description is null, is not JSON or lacks "content", the
                        // exception is swallowed and the default text stays.
                        try {
                            val jo = JSONObject(e?.desc)
                            defaultToast = jo.getString("content")
                        } catch (e: Exception) {
                        }
                        postToast(defaultToast)
                    }
                    50004 -> {
                        postToast(e?.desc)
                    }
                    50005 -> {
                        // e cannot be null here, because code was read from it and matched 50005.
                        Sly.post(ResultEvent(e!!.code, e.desc, e.extraInfo))
                    }
                    3007 -> {

                        // Censor codes "100" and "101" post a CensorEvent with no toast. "103"
                        // looks for a "toast" field in the reason JSON. Any other value, or a
                        // missing code, shows the default text.
                        val censorCode = e!!.extraInfo["HummerCensorCode"]

                        if (censorCode != null) {
                            when(censorCode){
                                "100","101" ->{
                                    Sly.post(CensorEvent())
                                }
                                "103" -> {
                                    val ext = e.extraInfo["HummerCensorReason"]
                                    try {

                                        // A missing reason makes ext!! throw, which the catch
                                        // absorbs, so the default text is shown.
                                        val jo = JSONObject(ext!!)
                                        defaultToast = jo.getString("toast")
                                    } catch (e: Exception) {
                                    }
                                    postToast(defaultToast)
                                }
                                else -> {
                                    postToast(defaultToast)
                                }
                            }
                        } else {
                            postToast(defaultToast)
                        }
                    }
                    else -> postToast(defaultToast)
                }

            }
        })

        // Runs as soon as the asynchronous send is dispatched, before its outcome is known, and on
        // every call.
        ServiceHub.AxisServices.getService(IFamilyCall::class.java)?.doRiskCheckHf(ZenlaRaSdk.instance.uid)
    }

    /**
     * Tied to the main looper so toasts requested from SDK callback threads are shown on the UI
     * thread.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * A null toast still posts a task that shows nothing, for example 50001 with no description.
     */
    fun postToast(toast: String?) {
        mainHandler.post {
            toast?.let { ToastUtil.showToast(it) }
        }
    }
}
