package tv.athena.core.axis

import app.axis.AxisCenter

/** The service locator under the masked name its callers use; lookups go to [AxisCenter]. */
class u18cb {
    companion object ᣋ {
        fun <T> ᣋ(clazz: Class<T>): T? = AxisCenter.getService(clazz)
    }
}
