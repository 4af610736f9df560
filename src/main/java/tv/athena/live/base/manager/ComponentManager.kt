/*
 * Base of the managers that build one live room's components. buildComponents fills the shared
 * ComponentContext and creates each configured class by reflection through its no-argument
 * constructor, then attaches it. It then calls onCreate on every loaded component before any gets
 * onAllComponentsReady, so lookups through getOtherComponentApi see all components in the second
 * pass.
 */
package tv.athena.live.base.manager

import android.util.Log
import androidx.fragment.app.FragmentActivity
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.base.mvvmImpl.MvvmComponent
import tv.athena.live.basesdk.thunderblotwrapper.ThunderHandle
import tv.athena.live.basesdk.thunderblotwrapper.ThunderHandleManager

/**
 * Builds a live room's components from their class names and lets them find each other's APIs.
 */
abstract class ComponentManager {
    /**
     * Keyed by class name; LinkedHashMap keeps load order, which sets the order of lifecycle calls
     * and of API lookup.
     */
    private val components = LinkedHashMap<String, MvvmComponent<*, *, *>>()

    val componentContext: ComponentContext = ComponentContext()

    val commonViewModel: CommonViewModel
        get() = componentContext.commonViewModel

    /** Creates the context, builds each named component that exists, then starts them. */
    protected fun buildComponents(
        myUid: Long?, sid: Long?, componentConfigs: List<String>,
        activity: FragmentActivity? = null, roomOwnerUid: Long? = null
    ) {
        val context = componentContext
        context.activity = activity
        context.commonViewModel.setMyUid(myUid)
        context.commonViewModel.setSid(sid)
        context.commonViewModel.setRoomOwnerUid(roomOwnerUid)
        // Reuses the handle ThunderHandleManager holds for this manager, or makes a new
        // ThunderHandle when it returns null.
        context.thunderHandle = ThunderHandleManager.getThunderHandle(this) ?: ThunderHandle()
        for (name in componentConfigs) {
            // A name already loaded, whether repeated in the list or loaded by an earlier call, is
            // skipped rather than built twice.
            if (components.containsKey(name)) continue
            val component = try {
                Class.forName(name).getDeclaredConstructor().let {
                    it.isAccessible = true
                    it.newInstance() as MvvmComponent<*, *, *>
                }
            } catch (e: Throwable) {
                Log.i(TAG, "component $name not built: $e")
                continue
            }
            component.attach(this, context)
            components[name] = component
        }
        // Runs over the whole map, so components kept from an earlier call get onCreate and
        // onAllComponentsReady again.
        components.values.forEach { it.onCreate() }
        components.values.forEach { it.onAllComponentsReady() }
    }

    /** The API another component registered under apiClass, or null when no such component is loaded. */
    fun <T : IComponentApi> getOtherComponentApi(apiClass: Class<T>): T? {
        for (component in components.values) {
            val api = component.api
            // Matches the registered key or the API's actual type; the first match in load order
            // wins.
            if (api.getApiKey() == apiClass || apiClass.isInstance(api)) {
                return apiClass.cast(api)
            }
        }
        return null
    }

    /** Destroys every component. */
    open fun onDestroy() {
        components.values.forEach { it.onDestroy() }
        components.clear()
    }

    companion object {
        private const val TAG = "ComponentManager"
    }
}
