/*
 * Keeps the component context and the bound chat room view model; view setup does nothing beyond
 * logging when no resource id map is given.
 */
package tv.athena.live.component.business.chatroom

import androidx.collection.ArrayMap
import tv.athena.live.base.arch.IComponentView
import tv.athena.live.base.manager.ComponentContext
import tv.athena.live.utils.ALog

internal class ChatRoomView : IComponentView<ChatRoomViewModel> {

    var mContext: ComponentContext? = null

    var mViewModel: ChatRoomViewModel? = null

    var TAG: String = "ChatRoomView"

    fun setComponentContext(context: ComponentContext) {
        this.mContext = context
    }

    override fun onBindViewModel(viewModel: ChatRoomViewModel?) {
        this.mViewModel = viewModel

    }

    override fun onInitView(viewResId: ArrayMap<String, Int>?) {
        // A null map is only logged; setup continues with nothing else done.
        if (viewResId == null) {
            ALog.i(TAG, "id spare array is null")
        }

    }
}
