package tv.athena.live.component.business.link_mic

import androidx.collection.ArrayMap
import tv.athena.live.base.arch.IComponentView

/**
 * The link-mic component has nothing to show; its view only holds the view model.
 */
class LinkMicView : IComponentView<LinkMicViewModel> {
    var viewModel: LinkMicViewModel? = null
        private set

    override fun onBindViewModel(viewModel: LinkMicViewModel?) {
        this.viewModel = viewModel
    }

    override fun onInitView(viewResId: ArrayMap<String, Int>?) {}
}
