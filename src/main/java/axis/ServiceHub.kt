package axis

import app.axis.AxisCenter

/** Another name of the service locator; every lookup goes to [AxisCenter]. */
class ServiceHub {
    companion object AxisServices {
        @JvmField
        val INSTANCE = AxisServices

        fun <T> getService(clazz: Class<T>): T? = AxisCenter.getService(clazz)

        fun <T> get(clazz: Class<T>): T? = AxisCenter.getService(clazz)

        fun <T> lookup(clazz: Class<T>): T? = AxisCenter.getService(clazz)
    }
}
