/*
 * Takes the result of an invite send, records it on the item and asks the adapter to refresh that
 * row with the INVITE payload. On success the item's invite button stays disabled. On failure the
 * item is marked pressed for 300 ms, so a click in that window shows a failure toast instead of
 * sending again; after that the flag is cleared and the row is refreshed once more.
 */
package com.dorvarex.girgir.share.adapter

import com.dorvarex.girgir.share.bean.AppShareData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class InviteResultListener(
    private val item: AppShareData,
    private val adapter: InnerShareAdapter,
    private val position: Int
) : (Boolean) -> Unit {


    override fun invoke(success: Boolean) {
        if (success) {
            item.isEnable = false
            adapter.notifyItemChanged(position, InnerShareAdapter.RefreshType.INVITE)
        } else {
            item.pressed = true
            adapter.notifyItemChanged(position, InnerShareAdapter.RefreshType.INVITE)
            MainScope().launch(Dispatchers.Main) {
                delay(300)
                item.pressed = false
                adapter.notifyItemChanged(position, InnerShareAdapter.RefreshType.INVITE)
            }
        }
    }
}
