/*
 * Handles the confirm button of the dialog built by showProcessErrorDialog. Depending on the
 * shared flag, it goes either to the exclusive-recommend page or to the home tab. It then sends a
 * tracking event recording which branch ran.
 */
package com.dorvarex.girgir.im.data.remote

import android.app.Activity
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.dataconfig.data.FragmentTab
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.home.api.IHomeService
import app.axis.AxisServices
import app.log.LogFacade
import kotlin.jvm.internal.Ref

internal class ProcessErrorConfirmListener(
    private val source: IMRemoteDataSource,
    private val refreshAfterSelect: Boolean,
    private val hasStrikeUpV3Num: Ref.BooleanRef,
    private val activity: Activity
) : CommonDialog.Builder.OnConfirmListener {
    override fun onConfirm() {
        LogFacade.info(source.TAG, "30009 onConfirm ${refreshAfterSelect}")
        // The flag is a shared mutable BooleanRef read at tap time, so whatever the caller last
        // wrote decides the branch.
        if (hasStrikeUpV3Num.element) {
            AxisServices.getService(IHomeService::class.java)?.gotoExclusiveRecommend(1001)
        } else {
            // 跳首页
            AxisServices.getService(IHomeService::class.java)
                ?.toHome(
                    activity, mainTab = FragmentTab.HOME.value,
                    refreshAfterSelect = refreshAfterSelect
                )
        }
        // The third event argument mirrors the branch above: "1" after the recommend jump, "2"
        // after the home jump.
        AxisServices.getService(IHiido::class.java)
            ?.sendEvent(
                "57012",
                "0002",
                if (hasStrikeUpV3Num.element) "1" else "2"
            )
    }
}
