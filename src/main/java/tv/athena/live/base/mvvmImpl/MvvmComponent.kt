package tv.athena.live.base.mvvmImpl

import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.base.arch.IComponentView
import tv.athena.live.base.arch.IComponentViewModel
import tv.athena.live.base.manager.ComponentContext
import tv.athena.live.base.manager.ComponentManager

/**
 * A live room component made of an API (what other components call), a view and a view model.
 * The manager attaches it, then calls onCreate on every component, then onAllComponentsReady.
 */
abstract class MvvmComponent<A : IComponentApi, V : IComponentView<*>, VM : IComponentViewModel> {

    lateinit var componentManager: ComponentManager
        private set

    protected lateinit var mComponentContext: ComponentContext

    protected lateinit var mViewModel: VM

    @JvmField
    protected var mView: V? = null

    lateinit var api: A
        private set

    val componentContext: ComponentContext
        get() = mComponentContext

    protected abstract fun onCreateApi(): A

    protected abstract fun onCreateView(): V?

    protected abstract fun onCreateViewModel(): VM

    /** Builds the API, view model and view; called once by the manager that loads the component. */
    fun attach(manager: ComponentManager, context: ComponentContext) {
        componentManager = manager
        mComponentContext = context
        api = onCreateApi()
        mViewModel = onCreateViewModel()
        mView = onCreateView()
        @Suppress("UNCHECKED_CAST")
        (mView as IComponentView<VM>?)?.onBindViewModel(mViewModel)
    }

    open fun onCreate() {}

    open fun onAllComponentsReady() {}

    open fun onDestroy() {}
}
