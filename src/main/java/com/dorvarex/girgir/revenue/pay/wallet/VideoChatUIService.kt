/*
 * Registers the video-chat dialog service and hands its frozen-wallet dialog to
 * RevenueDialogHelper.
 */
package com.dorvarex.girgir.revenue.pay.wallet

import android.app.Activity
import com.dorvarex.girgir.revenue.api.videochat.IVideoChatUIService
import revenue.RevenueDialogHelper
import tv.athena.annotation.ServiceRegister

/** The revenue dialogs the video chat shows: the frozen-wallet notice. */
@ServiceRegister(serviceInterface = IVideoChatUIService::class)
class VideoChatUIService : IVideoChatUIService {
    /**
     * The Kotlin callbacks are wrapped in Runnables for the helper, one per button.
     */
    override fun showRevenueFrozenDialog(activity: Activity, onConfirm: () -> Unit, onCancel: () -> Unit) =
        RevenueDialogHelper.showFrozenDialog(activity, Runnable { onConfirm() }, Runnable { onCancel() })
}
