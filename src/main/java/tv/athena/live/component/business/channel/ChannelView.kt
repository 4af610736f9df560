package tv.athena.live.component.business.channel

import androidx.collection.ArrayMap
import tv.athena.live.base.arch.IComponentView

/**
 * The channel component has nothing to show; its view only holds the view model.
 */
class ChannelView : IComponentView<ChannelViewModel> {
    var viewModel: ChannelViewModel? = null
        private set

    override fun onBindViewModel(viewModel: ChannelViewModel?) {
        this.viewModel = viewModel
    }

    override fun onInitView(viewResId: ArrayMap<String, Int>?) {}
}
