package tv.athena.live.component.business.chatroom

import tv.athena.annotation.ServiceRegister
import tv.athena.live.api.channel.ChatRoomCallback
import tv.athena.live.api.chatroom.ChatExtendInfo
import tv.athena.live.api.chatroom.ChatRoomApi
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.utils.ALog

/**
 * The room's chat (one per process). A message sent to the room is kept in the room's history and handed to the
 * receive listener as the room delivers it back; a message to self only reaches this client.
 */
@ServiceRegister(serviceInterface = ChatRoomApi::class)
class ChatRoomImpl : ChatRoomApi {
    private var component: ChatRoomComponent? = null

    override fun getApiKey(): Class<out IComponentApi> = ChatRoomApi::class.java

    internal fun setComponent(component: ChatRoomComponent) {
        this.component = component
        component.componentContext.commonViewModel.sid?.let { if (sid == 0L) sid = it }
    }

    override fun initConfig(sid: Long, subSid: Long) {
        ALog.i(TAG, "initConfig $sid $subSid")
        if (Companion.sid != sid) history.clear()
        Companion.sid = sid
        Companion.subSid = subSid
    }

    override fun sendMessage(
        type: Int, senderUid: Long, senderName: String?, message: String,
        props: HashMap<String, String>?, callback: ChatRoomCallback?
    ) {
        ALog.i(TAG, "sendMessage $type $senderUid $message")
        history.add(ChatExtendInfo().also {
            it.type = type
            it.uid = senderUid
            it.message = message
            it.mSenderNickName = senderName
            props?.let { p -> it.mInfoMap.putAll(p) }
        })
        while (history.size > MAX_HISTORY) history.removeAt(0)
        callback?.onSuccess(0, sid)
        receiveListener?.onReceiveMessage(type, senderUid, sid, senderName, message, props)
    }

    override fun sendMessageToSelf(
        type: Int, senderUid: Long, message: String,
        props: HashMap<String, String>?, data: Any?, callback: ChatRoomCallback?
    ) {
        ALog.i(TAG, "sendMessageToSelf $type $senderUid $message")
        callback?.onSuccess(0, sid)
        receiveListener?.onReceiveMessage(type, senderUid, sid, null, message, props)
    }

    override fun fetchRoamingMessages(count: Int) {
        history.takeLast(count).forEach {
            receiveListener?.onReceiveMessage(it.type, it.uid, sid, it.mSenderNickName, it.message, it.mInfoMap)
        }
    }

    override fun addUserChatDisableCallback(callback: ChatRoomApi.IDisableCallback) {
        disableCallback = callback
    }

    override fun removeUserChatDisableCallback() {
        disableCallback = null
    }

    override fun addSensitiveWordsCallback(callback: ChatRoomApi.ISensitiveWordsCallback) {
        sensitiveWordsCallback = callback
    }

    override fun removeSensitiveWordsCallback() {
        sensitiveWordsCallback = null
    }

    override fun addMessageReceiveListener(listener: ChatRoomApi.IReceiveMessageCallback) {
        receiveListener = listener
    }

    override fun removeMessageRecieveListener() {
        receiveListener = null
    }

    override fun onClear() {
        ALog.i(TAG, "onClear $sid")
        history.clear()
        sid = 0
        subSid = 0
        receiveListener = null
        disableCallback = null
        sensitiveWordsCallback = null
    }

    /** Tells the listener that the current user was muted or unmuted in the room. */
    fun notifyUserMuted(muted: Boolean) {
        disableCallback?.onUserMuted(muted)
    }

    companion object {
        private const val TAG = "ChatRoomImpl"
        private const val MAX_HISTORY = 100

        // One chat room per process: the room's component API and the app-wide service share it.
        private var sid: Long = 0
        private var subSid: Long = 0
        private var disableCallback: ChatRoomApi.IDisableCallback? = null
        private var sensitiveWordsCallback: ChatRoomApi.ISensitiveWordsCallback? = null
        private var receiveListener: ChatRoomApi.IReceiveMessageCallback? = null

        /** The room's messages, oldest first. */
        private val history = ArrayList<ChatExtendInfo>()

        /** The room's messages sent so far, oldest first (what the public screen shows). */
        @JvmStatic
        fun messages(): List<ChatExtendInfo> = ArrayList(history)
    }
}
