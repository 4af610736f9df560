/*
 * Receives the gift-lock status and logs an analytics event tagged with the given source. It then
 * makes sure the chat partner's user info is loaded before opening the gift panel, with the status
 * as the auto-buy flag.
 */
package com.dorvarex.girgir.im.ui.chat

import app.axis.AxisServices
import com.dorvarex.girgir.hiido.api.IHiido
import log.info

class GiftLockStatusCallback(
    private val fragment: ChatFragment,
    private val from: String,
    private val targetTabIndex: Int?
) : (Boolean) -> Unit {

    override fun invoke(isLockGift: Boolean) {
        if (!fragment.isAdded) {
            info(fragment.logTag, "showGiftBar getGiftLockStatus return")
            return
        }
        // A user type of 4 reports "2"; any other or unknown type reports "1".
        AxisServices.getService(IHiido::class.java)?.sendEvent(
            "20603", "0017",
            if (fragment.viewModel?.userLiveData?.value?.userType == 4) "2" else "1", from
        )
        fragment.viewModel?.ensureUserInfo(ShowGiftInImAction(fragment, isLockGift, targetTabIndex))
    }
}
