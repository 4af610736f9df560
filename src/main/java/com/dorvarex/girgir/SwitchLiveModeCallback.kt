/*
 * Handles the server reply to a live mode switch. A reply with code 0 reports true and then stores
 * liveMode in the view model; a nonzero code or an unavailable response reports false and leaves
 * the stored mode unchanged.
 */
package com.dorvarex.girgir

import com.yy.liveplatform.proto.nano.LpfMedia
import tv.athena.klog.api.Logger
import tv.athena.live.api.IDataCallback

class SwitchLiveModeCallback(
    private val liveMode: Int,
    private val viewModel: BlinddateViewModel,
    private val block: ((Boolean) -> Unit)?
) : IDataCallback<LpfMedia.SwitchLiveModeResp> {
    override fun onDataLoaded(result: LpfMedia.SwitchLiveModeResp) {
        Logger.i("TAG_LIVING", "switch live mode result code = ${result.code}, message = ${result.message}")
        if (result.code == 0) {
            // block runs before setLiveMode, so getLiveMode inside block still returns the old
            // mode.
            block?.let { it(true) }
            viewModel.setLiveMode(liveMode)
        } else {
            block?.let { it(false) }
        }
    }

    override fun onDataNotAvailable(errorCode: Int, desc: String) {
        Logger.i("TAG_LIVING", "switch live mode failed. errorCode = $errorCode, desc = $desc")
        block?.let { it(false) }
    }
}
