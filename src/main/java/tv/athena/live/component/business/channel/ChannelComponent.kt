/*
 * Assembles the channel component from a ChannelCommonImpl API, a view and a view model. It links
 * the API to the view model once all components are ready, and passes create and destroy on to the
 * view model.
 */
package tv.athena.live.component.business.channel

import tv.athena.live.annotation.ComponentRegister
import tv.athena.live.api.channel.ChannelApi
import tv.athena.live.base.mvvmImpl.MvvmComponent

/**
 * 聊天室
 */
@ComponentRegister(description = "频道模块")
class ChannelComponent : MvvmComponent<ChannelApi, ChannelView, ChannelViewModel>() {

    private var mApi: ChannelApi? = null

    /**
     * The cast relies on onCreateApi having already stored a ChannelCommonImpl in mApi.
     */
    override fun onAllComponentsReady() {
        (mApi as ChannelCommonImpl).setComponent(this)
    }

    override fun onCreateApi(): ChannelApi {
        mApi = ChannelCommonImpl()
        return mApi!!
    }

    override fun onCreateView(): ChannelView {
        return ChannelView()
    }

    override fun onCreateViewModel(): ChannelViewModel {
        return ChannelViewModel()
    }

    override fun onCreate() {
        mViewModel?.onCreate(mComponentContext)
    }

    override fun onDestroy() {
        mViewModel?.onDestroy()
    }
}
