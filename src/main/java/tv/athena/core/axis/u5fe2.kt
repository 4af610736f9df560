package tv.athena.core.axis

import app.axis.AxisCenter

/** The service locator under the masked name its callers use; lookups go to [AxisCenter]. */
class u5fe2 {
    companion object 嚀 {
        fun <T> 嚀(clazz: Class<T>): T? = AxisCenter.getService(clazz)
    }
}
