package tv.athena.live.api.chatroom

/**
 * A chat message on the public screen: its text, the sender's nickname and the extra values it
 * was sent with (keys in ChatInfoKeys).
 */
open class ChatExtendInfo : BaseChatInfo() {
    @JvmField
    var message: String = ""

    @JvmField
    var mSenderNickName: String? = null

    @JvmField
    var mInfoMap: HashMap<String, String> = HashMap()
}
