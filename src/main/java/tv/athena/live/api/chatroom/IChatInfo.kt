package tv.athena.live.api.chatroom

/**
 * One item of the public screen.
 */
interface IChatInfo
