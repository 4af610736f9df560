package tv.athena.core.axis

import app.axis.AxisCenter

/** Another name of the service locator; every lookup goes to [AxisCenter]. */
class Axis {
    companion object {
        @JvmField
        val INSTANCE = Companion

        fun <T> getService(clazz: Class<T>): T? = AxisCenter.getService(clazz)

        fun <T> getServiceInstance(clazz: Class<T>): T? = AxisCenter.getService(clazz)
    }
}
