/*
 * Opens the gift panel inside the chat for the partner's user info, passing the auto-buy flag and
 * starting tab, and sends the result to ShowGiftCallback.
 */
package com.dorvarex.girgir.im.ui.chat

import app.axis.AxisServices
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService

class ShowGiftInImAction(val fragment: ChatFragment, val autoBuy: Boolean, val targetTabIndex: Int?) : () -> Unit {
    override fun invoke() {
        AxisServices.getService(IGiftUIService::class.java)?.showGiftInIM(
            fragment.requireContext(),
            fragment.viewModel?.userLiveData?.value?.covertToUserInfo(),
            autoBuy,
            targetTabIndex,
            ShowGiftCallback(targetTabIndex, fragment)
        )
    }
}
