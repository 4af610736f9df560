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

    /** 0 for an item that came live (made on this client or sent to the room), else where it came from. */
    @JvmField
    var fromSource: Int = 0

    @JvmField
    var dataObject: Any? = null

    /** When the item was made (ms since the epoch). */
    @JvmField
    var timestamp: Long = 0
}
