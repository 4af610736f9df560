/*
 * Dismiss callback that reports event 30600/0001 with value 3, but only while the shared flag
 * shows the login confirm was never pressed.
 */
package com.dorvarex.girgir.im.data.remote

import axis.ServiceHub.AxisServices
import com.dorvarex.girgir.hiido.api.IHiido
import kotlin.jvm.internal.Ref

/**
 * 未点击确认时上报事件
 *
 */
internal class AccountLoginDismissAction(private val hasClick: Ref.BooleanRef) : () -> Unit {
    override fun invoke() {
        if (hasClick.element.not()) {
            AxisServices.getService(IHiido::class.java)?.sendEvent(
                "30600", "0001", "3"
            )
        }
    }
}
