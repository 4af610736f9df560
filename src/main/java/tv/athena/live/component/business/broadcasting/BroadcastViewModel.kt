package tv.athena.live.component.business.broadcasting

import tv.athena.live.base.arch.IComponentViewModel

/**
 * The broadcast component's data: the live it runs (start, stop, mic) through the media engine.
 */
class BroadcastViewModel : IComponentViewModel {
    var iBroadcast: IBroadcast? = null
        private set

    private var component: BroadcastComponent? = null

    fun setComponent(component: BroadcastComponent) {
        this.component = component
    }

    fun onCreate(component: BroadcastComponent) {
        this.component = component
        iBroadcast = BroadcastSdkImpl().also { it.setComponent(component) }
    }

    fun onDestroy() {
        (iBroadcast as? BroadcastSdkImpl)?.onDestroy()
        iBroadcast = null
        component = null
    }
}
