package tv.athena.klog.api

/** The log writer's service: writes out what it holds (at once, or waiting up to a timeout). */
interface ILogService {
    fun flush()
    fun flushBlocking(timeoutMs: Long)
}
