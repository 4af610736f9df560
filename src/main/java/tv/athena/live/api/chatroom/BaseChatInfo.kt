package tv.athena.live.api.chatroom

/**
 * A public screen item: its message type, who it comes from (uid, 0 = this client) and what it
 * carries besides text.
 */
open class BaseChatInfo : IChatInfo {
    @JvmField
    var type: Int = 0

    @JvmField
    var uid: Long = 0

    /** 0 when the item was made on this client, else where it came from. */
    @JvmField
    var fromSource: Int = 0

    @JvmField
    var dataObject: Any? = null

    /** When the item was made (ms since the epoch). */
    @JvmField
    var timestamp: Long = 0
}
