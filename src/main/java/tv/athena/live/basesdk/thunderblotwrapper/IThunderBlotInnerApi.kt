/*
 * Joins and leaves the media room, returning the engine's Int result.
 */
package tv.athena.live.basesdk.thunderblotwrapper


interface IThunderBlotInnerApi {
    fun joinRoom(token: ByteArray, roomName: String, uid: String): Int

    fun leaveRoom(): Int
}
