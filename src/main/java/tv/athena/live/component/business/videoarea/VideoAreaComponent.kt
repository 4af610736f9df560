package tv.athena.live.component.business.videoarea

import tv.athena.live.annotation.ComponentRegister
import tv.athena.live.base.arch.IComponentView
import tv.athena.live.base.mvvmImpl.MvvmComponent

/**
 * The room's video area: other users' videos shown on the screen (VideoAreaComponentApi), kept by
 * VideoAreaViewModel on the room's media handle.
 */
@ComponentRegister(description = "视频区模块")
class VideoAreaComponent : MvvmComponent<VideoApiImpl, IComponentView<*>, VideoAreaViewModel>() {

    override fun onCreateApi(): VideoApiImpl = VideoApiImpl(this)

    override fun onCreateView(): IComponentView<*>? = null

    override fun onCreateViewModel(): VideoAreaViewModel = VideoAreaViewModel()

    override fun onCreate() {
        mViewModel.onCreate(this)
    }

    override fun onDestroy() {
        mViewModel.onDestroy()
    }
}
