/*
 * Forwards lookups to AxisCenter; get and getService are identical, and INSTANCE exposes the
 * companion to Java callers.
 */
package app.axis

class AxisServices {
    companion object Lookup {
        @JvmField
        val INSTANCE = Lookup

        fun <T : Any> getService(serviceInterface: Class<T>): T? {
            return AxisCenter.getService(serviceInterface)
        }

        fun <T : Any> get(serviceInterface: Class<T>): T? = getService(serviceInterface)
    }
}
