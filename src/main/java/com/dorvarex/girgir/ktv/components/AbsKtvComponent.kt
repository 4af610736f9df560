package com.dorvarex.girgir.ktv.components

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dorvarex.girgir.ktv.IKtvRoomProxy
import com.dorvarex.girgir.ktv.KtvModule
import com.dorvarex.girgir.ktv.base.LifecycleComponent
import com.dorvarex.girgir.ktv.services.AbsKtvComponentService

/**
 * A KTV component: attached to the room's lifecycle, on create it registers with the module's
 * component manager (where the room may hand it its view), loads its service, builds its view,
 * observes its data and initializes; on destroy it leaves the manager.
 */
abstract class AbsKtvComponent<VM : ViewModel, SERVICE : AbsKtvComponentService>(
    protected val viewModelProvider: ViewModelProvider
) : LifecycleComponent() {

    abstract fun <T : AbsKtvComponentService?> getServiceClass(): Class<*>?

    abstract fun registerComponent(componentMngr: IComponentManager?)

    abstract fun unregisterComponent(componentMngr: IComponentManager?)

    abstract fun getLogTag(): String

    open fun onCreateView() {}

    open fun onViewCreated() {}

    open fun observeData() {}

    open fun onInitialize() {}

    override val tag: String
        get() = getLogTag()

    fun getComponentMngr(): IComponentManager = KtvModule.getComponentManager()

    fun getComponentManager(): IComponentManager = getComponentMngr()

    fun getRoomProxy(): IKtvRoomProxy? = KtvModule.getRoomConfig()?.getRoomProxy()

    override fun onCreate(lifecycleOwner: LifecycleOwner) {
        super.onCreate(lifecycleOwner)
        registerComponent(getComponentMngr())
        getServiceClass<SERVICE>()?.let { KtvModule.getServiceManagerInstance().loadService(it, this) }
        onCreateView()
        onViewCreated()
        observeData()
        onInitialize()
    }

    override fun onDestroy(lifecycleOwner: LifecycleOwner) {
        unregisterComponent(getComponentMngr())
        super.onDestroy(lifecycleOwner)
    }
}
