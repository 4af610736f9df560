/*
 * Builds the link-mic API, view and view model through the MvvmComponent create callbacks and
 * keeps its own references to them. Once onAllComponentsReady runs, it connects the API to the
 * other two. Create and destroy events are passed on to the view model after the base class has
 * handled them.
 */
package tv.athena.live.component.business.link_mic

import tv.athena.live.annotation.ComponentRegister
import tv.athena.live.api.link_mic.ILinkMicApi
import tv.athena.live.base.mvvmImpl.MvvmComponent

/**
 *
 * desc: 连麦业务总入口
 *
 */
@ComponentRegister(description = "连麦模块")
class LinkMicComponent : MvvmComponent<ILinkMicApi, LinkMicView, LinkMicViewModel>() {
    private var mLinkMicApiImpl: LinkMicApiImpl? = null
    private var mLinkMicView: LinkMicView? = null
    private var mLinkMicViewModel: LinkMicViewModel? = null


    override fun onAllComponentsReady() {
        // If onCreateApi has not run, nothing happens here. API calls made before this point are
        // dropped by LinkMicApiImpl.
        mLinkMicApiImpl?.setComponent(this)
    }

    override fun onCreateApi(): ILinkMicApi {
        mLinkMicApiImpl = LinkMicApiImpl()
        return mLinkMicApiImpl!!
    }

    override fun onCreateView(): LinkMicView {
        mLinkMicView = LinkMicView()
        return mLinkMicView!!
    }

    override fun onCreateViewModel(): LinkMicViewModel {
        // The view model receives this component itself.
        mLinkMicViewModel = LinkMicViewModel(this)
        return mLinkMicViewModel!!
    }


    override fun onCreate() {
        super.onCreate()
        mLinkMicViewModel?.onCreate(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        mLinkMicViewModel?.onDestroy()
    }

}
