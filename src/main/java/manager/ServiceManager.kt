/*
 * Caches one AbsKtvComponentService per class: loadService makes and attaches a service on its
 * first request, getService only reads the cache, and unloadService drops the entry. The map is a
 * plain HashMap with no locking.
 */
package manager

import androidx.lifecycle.LifecycleOwner
import com.dorvarex.girgir.ktv.services.AbsKtvComponentService
import com.dorvarex.girgir.ktv.services.IServiceManager

/** Keeps one instance of each KTV component service; a service leaves when its lifecycle ends. */
class ServiceManager : IServiceManager {
    private val services = HashMap<Class<*>, AbsKtvComponentService>()

    @Suppress("UNCHECKED_CAST")
    override fun <T> getService(serviceClass: Class<*>): T? = services[serviceClass] as T?

    override fun loadService(serviceClass: Class<*>, owner: LifecycleOwner): AbsKtvComponentService? {
        // A second load of the same class returns the cached instance without attaching it to the
        // new owner.
        services[serviceClass]?.let { return it }
        val service = serviceClass.newInstance() as? AbsKtvComponentService ?: return null
        services[serviceClass] = service
        service.attach(owner)
        return service
    }

    override fun unloadService(service: AbsKtvComponentService) {
        services.remove(service.javaClass)
    }
}
