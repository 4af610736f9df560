package service

import app.axis.AxisCenter

/** Another name of the service locator; every lookup goes to [AxisCenter]. */
object ServiceAccess {
    fun <T> getService(clazz: Class<T>): T? = AxisCenter.getService(clazz)

    fun <T> findService(clazz: Class<T>): T? = AxisCenter.getService(clazz)
}
