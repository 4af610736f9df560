package tv.athena.klog.api

import tv.athena.core.axis.AxisProvider

/** Binds [ILogService] to the Logcat writer, which holds nothing back: a flush has nothing to do. */
class `ILogService$$AxisBinder` : AxisProvider<ILogService> {
    override fun buildAxisPoint(clazz: Class<ILogService>?): ILogService = object : ILogService {
        override fun flush() = Unit
        override fun flushBlocking(timeoutMs: Long) = Unit
    }
}
