/*
 * Cancel handler that marks a shared click flag, sends a tracking event and then starts the
 * identify flow on the current top activity.
 */
package com.dorvarex.girgir.im.data.remote

import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.caldetor.api.ICaldeTorService
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.hiido.api.IHiido
import app.axis.AxisServices
import kotlin.jvm.internal.Ref

internal class ProcessErrorFaceCancelListener(
    private val hasClick: Ref.BooleanRef
) : CommonDialog.Builder.OnCancelListener {
    override fun onCancel() {
        // This is set first, so the caller holding the same BooleanRef sees the cancel even when
        // the services below are absent.
        hasClick.element = true
        AxisServices.getService(IHiido::class.java)
            ?.sendEvent(
                "30600",
                "0001",
                "2"
            )
        AxisServices.getService(ICaldeTorService::class.java)
            ?.startIdentify(AppManager.getTopActivity(), ICaldeTorService.From.ME)
    }

}
