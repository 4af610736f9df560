/*
 * Dismiss callback for the certification prompt: while the shared flag is still false it reports
 * event 30600/0002 with value 2, and after a confirm it does nothing.
 */
package com.dorvarex.girgir.im.data.remote

import axis.ServiceHub.AxisServices
import com.dorvarex.girgir.hiido.api.IHiido
import kotlin.jvm.internal.Ref

/**
 * 未点击确认时上报事件
 *
 */
internal class CertificationDismissAction(private val hasClick: Ref.BooleanRef) : () -> Unit {
    override fun invoke() {
        if (hasClick.element.not()) {
            AxisServices.getService(IHiido::class.java)?.sendEvent(
                "30600", "0002", "2"
            )
        }
    }
}
