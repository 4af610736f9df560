/*
 * Lazily builds and caches one service object per requested class. On a miss, getService loads a
 * class named by the requested class's canonical name plus "$$AxisBinder", has it build the
 * service, calls init on AxisLifecycle results and stores the object in a shared map that later
 * calls read without locking.
 */
package app.axis

import android.util.Log
import java.util.concurrent.ConcurrentHashMap
import tv.athena.core.axis.AxisLifecycle
import tv.athena.core.axis.AxisProvider

class AxisCenter {
    companion object ServiceLocator {
        private val services: ConcurrentHashMap<Class<*>, Any?> = ConcurrentHashMap()

        fun <T : Any?> getService(clazz: Class<T>): T? {
            var localServ: Any? = services[clazz]
            if (localServ == null) {
                // Locks on the requested class and reads the map again, so concurrent first calls
                // for one class build and init only one instance.
                synchronized(clazz) {
                    try {
                        localServ = services[clazz]
                        if (localServ == null) {
                            // 反射创建生成的 AxisBinder 并构建服务
                            val axisBinderClz: Class<*>? =
                                Class.forName(clazz.canonicalName + "\$\$AxisBinder")
                            val axisProvider: AxisProvider<T>? =
                                axisBinderClz?.newInstance() as? AxisProvider<T>
                            localServ = axisProvider?.buildAxisPoint(clazz)
                            (localServ as? AxisLifecycle)?.init()
                            // ConcurrentHashMap rejects null values, so a null build result throws
                            // here. A missing binder class also throws; the catch returns null and
                            // caches nothing.
                            services[clazz] = localServ
                        }
                    } catch (e: Exception) {
                        Log.e("AxisCenter", "newInstance Axis Service fail, " + e)
                        return null
                    }
                }
            }
            return localServ as? T
        }
    }
}
