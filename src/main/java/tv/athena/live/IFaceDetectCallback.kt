package tv.athena.live

/**
 * Tells the live platform's heartbeat how many faces the camera currently sees.
 */
interface IFaceDetectCallback {
    fun onDetectFaceCount(detect: Boolean): Int
}
