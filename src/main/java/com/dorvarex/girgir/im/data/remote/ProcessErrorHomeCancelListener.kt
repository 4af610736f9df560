/*
 * Cancel handler for the process-error dialog that sends the user to the home tab and then reports
 * a tracking event.
 */
package com.dorvarex.girgir.im.data.remote

import android.app.Activity
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.dataconfig.data.FragmentTab
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.home.api.IHomeService
import app.axis.AxisServices

internal class ProcessErrorHomeCancelListener(
    private val activity: Activity
) : CommonDialog.Builder.OnCancelListener {
    override fun onCancel() {
        // 跳首页
        val homeService = AxisServices.getService(IHomeService::class.java)
        homeService?.apply {
            // Unlike the confirm path, no refreshAfterSelect is passed, so toHome uses its own
            // default for it.
            toHome(activity, mainTab = FragmentTab.HOME.value)
        }
        val hiidoService = AxisServices.getService(IHiido::class.java)
        // Each service lookup may return null, and a missing service skips only its own step.
        hiidoService?.sendEvent("57012", "0002")
    }

}
