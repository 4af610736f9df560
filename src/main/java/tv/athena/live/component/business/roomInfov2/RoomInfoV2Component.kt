/*
 * Builds the room information component: it creates the public API object and the view model, and
 * has no view of its own. It keeps its own reference to the view model it creates so that onCreate
 * can pass the component to that view model, and onDestroy tears the view model down.
 */
package tv.athena.live.component.business.roomInfov2

import tv.athena.live.annotation.ComponentRegister
import tv.athena.live.base.arch.IComponentView
import tv.athena.live.base.mvvmImpl.MvvmComponent

/**
 * Description: 房间信息模块(现役)
 */
@ComponentRegister(description = "房间信息模块(现役)")
class RoomInfoV2Component : MvvmComponent<RoomInfoV2ApiImpl, IComponentView<*>, RoomInfoV2ViewModel>() {

    private var mRoomInfoV2ViewModel: RoomInfoV2ViewModel? = null

    override fun onCreateApi(): RoomInfoV2ApiImpl {
        return RoomInfoV2ApiImpl(this)
    }

    /**
     * The same instance is stored and returned, so the field and the base class refer to one view
     * model.
     */
    override fun onCreateViewModel(): RoomInfoV2ViewModel {
        mRoomInfoV2ViewModel = RoomInfoV2ViewModel()
        return mRoomInfoV2ViewModel!!
    }

    override fun onCreateView(): IComponentView<*>? {
        return null
    }

    override fun onAllComponentsReady() {
    }

    override fun onCreate() {
        super.onCreate()
        // The safe call skips the view model's setup when onCreateViewModel has not yet stored an
        // instance.
        mRoomInfoV2ViewModel?.onCreate(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel.destroy()
    }

}
