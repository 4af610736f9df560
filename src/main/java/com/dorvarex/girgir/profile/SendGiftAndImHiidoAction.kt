/*
 * A stateless callback that sends one fixed analytics event through the Hiido service, if that
 * service is registered.
 */
package com.dorvarex.girgir.profile

import axis.ServiceHub
import com.dorvarex.girgir.hiido.api.IHiido

internal object SendGiftAndImHiidoAction : () -> Unit {
    override fun invoke() {
        ServiceHub.AxisServices.getService(IHiido::class.java)?.sendEvent("53003", "0006", "1")
    }
}
