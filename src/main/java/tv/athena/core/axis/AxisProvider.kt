package tv.athena.core.axis

/**
 * What each `I…$$AxisBinder` implements: builds the service behind the interface [T].
 * AxisCenter loads the binder by name and calls it once per interface.
 */
interface AxisProvider<T> {
    fun buildAxisPoint(clazz: Class<T>?): T
}
