/*
 * Reports a download's outcome; pause and cancel have empty defaults, so implementers may skip
 * them.
 */
package tv.athena.filetransfer.api

/** What a download reports. */
interface IFileTransferCallback {
    fun onComplete(resultMsg: String)

    fun onFailure(errorCode: Int, errorMsg: String)

    fun onProgressChange(progress: Int)

    fun onPaused() {}

    fun onCanceled() {}
}
