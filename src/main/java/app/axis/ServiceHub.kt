package app.axis

/** Another name of the service locator; every lookup goes to [AxisCenter]. */
class ServiceHub {
    companion object AxisServices {
        fun <T> getService(clazz: Class<T>): T? = AxisCenter.getService(clazz)

        fun <T> get(clazz: Class<T>): T? = AxisCenter.getService(clazz)
    }
}
