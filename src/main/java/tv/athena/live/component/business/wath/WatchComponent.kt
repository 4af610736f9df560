package tv.athena.live.component.business.wath

import tv.athena.live.annotation.ComponentRegister
import tv.athena.live.base.arch.IComponentView
import tv.athena.live.base.mvvmImpl.MvvmComponent

/**
 * The room as it is watched: its info and what each of its mics carries (WatchComponentApi), kept by
 * WatchViewModel from the room's info and the server's broadcasts of it.
 */
@ComponentRegister(description = "watch")
class WatchComponent : MvvmComponent<WatchComponentApiImpl, IComponentView<*>, WatchViewModel>() {

    override fun onCreateApi(): WatchComponentApiImpl = WatchComponentApiImpl(this)

    override fun onCreateView(): IComponentView<*>? = null

    override fun onCreateViewModel(): WatchViewModel = WatchViewModel()

    override fun onCreate() {
        mViewModel.onCreate(this)
    }

    override fun onDestroy() {
        mViewModel.onDestroy()
    }
}
