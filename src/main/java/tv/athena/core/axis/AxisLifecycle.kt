package tv.athena.core.axis

/** A service that AxisCenter initialises right after its binder builds it. */
interface AxisLifecycle {
    fun init()
    fun unInit()
}
