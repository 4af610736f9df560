package tv.athena.live.component.business.chatroom

import chatroom.ChatRoomMember
import org.json.JSONObject
import tv.athena.annotation.ServiceRegister
import tv.athena.live.api.channel.ChatRoomCallback
import tv.athena.live.api.chatroom.ChatExtendInfo
import tv.athena.live.api.chatroom.ChatRoomApi
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.basesdk.channel.ChannelSDKManager
import tv.athena.live.basesdk.channel.IMessageBroadReceiver
import tv.athena.live.utils.ALog

/**
 * The room's chat (one per process). A message sent to the room is kept in the room's history and handed to the
 * receive listener as the room delivers it back; a message to self only reaches this client. What other members
 * send reaches it through the chat room (ChannelSDKManager's message receiver).
 */
@ServiceRegister(serviceInterface = ChatRoomApi::class)
class ChatRoomImpl : ChatRoomApi, IMessageBroadReceiver {
    private var component: ChatRoomComponent? = null

    init {
        ChannelSDKManager.registerMessageBroadReceiver(this)
    }

    override fun getApiKey(): Class<out IComponentApi> = ChatRoomApi::class.java

    /** The room's components are built: the chat follows their room (another room's messages go). */
    internal fun setComponent(component: ChatRoomComponent) {
        this.component = component
        component.componentContext.commonViewModel.sid?.let { initConfig(it, subSid) }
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
        keep(type, senderUid, senderName, message, props, null)
        callback?.onSuccess(0, sid)
        receiveListener?.onReceiveMessage(type, senderUid, sid, senderName, message, props)
    }

    override fun sendMessageToSelf(
        type: Int, senderUid: Long, message: String,
        props: HashMap<String, String>?, data: Any?, callback: ChatRoomCallback?
    ) {
        ALog.i(TAG, "sendMessageToSelf $type $senderUid $message")
        keep(type, senderUid, null, message, props, data)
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

    /** Puts a message on the public screen. */
    private fun keep(type: Int, uid: Long, senderName: String?, message: String, props: HashMap<String, String>?, data: Any?) {
        history.add(ChatExtendInfo().also {
            it.type = type
            it.uid = uid
            it.message = message
            it.mSenderNickName = senderName
            it.dataObject = data
            it.timestamp = System.currentTimeMillis()
            props?.let { p -> it.mInfoMap.putAll(p) }
        })
        while (history.size > MAX_HISTORY) history.removeAt(0)
        screenListener?.run()
    }

    /**
     * Another member's message (the text; its app extra a JSON object of the message's props, its type under
     * "type"): kept on the public screen and handed to the receive listener.
     */
    override fun onReceiveChatMessage(timestamp: Long, senderUid: Long, topSid: Long, uuid: String?, text: String?, appExtra: String?) {
        val extra = JSONObject(if (appExtra.isNullOrEmpty()) "{}" else appExtra)
        val props = HashMap<String, String>().also { p -> extra.keys().forEach { p[it] = extra.getString(it) } }
        val type = props.remove("type")?.toIntOrNull() ?: 0
        keep(type, senderUid, null, text ?: "", props, null)
        receiveListener?.onReceiveMessage(type, senderUid, topSid, null, text, props)
    }

    // The chat room's mutes, kicks and refused words are not heard here.
    override fun onReceiveDisableUserTextBroad(topSid: Long, operatorUid: Long, disabled: Boolean, members: Collection<ChatRoomMember>) {}

    override fun onReceiveKickOffUserBroad(topSid: Long, adminUid: Long, members: Collection<ChatRoomMember>, reason: Int) {}

    override fun onReceiveSensitiveWords(hasSensitive: Boolean) {}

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

        /** The room's messages and those shown to this client only, oldest first. */
        private val history = ArrayList<ChatExtendInfo>()

        /** The public screen showing [messages]: told when a message is added. */
        @JvmStatic
        var screenListener: Runnable? = null

        /** The messages so far, oldest first (what the public screen shows). */
        @JvmStatic
        fun messages(): List<ChatExtendInfo> = ArrayList(history)
    }
}
