package tv.athena.http.api.callback

/** Upload progress: [written] of [total] bytes. */
interface IProgressListener {
    fun onProgressChange(total: Long, written: Long)
}
