/*
 * Invoked with a dialog it ignores; it sends one IHiido event, or nothing when getService returns
 * null.
 */
package com.dorvarex.girgir.im.ui.chat.keyboard.topic.quick

import FeatureSwitch.ChannelServiceImpl
import ServiceHub.AxisServices
import com.dorvarex.girgir.commonresource.dialog.CommonDoubleRoundDialog
import com.dorvarex.girgir.hiido.api.IHiido

/** Reports the open-fate dialog event. */
internal object OpenFateDialogCallback : (CommonDoubleRoundDialog) -> Unit {

    override fun invoke(it: CommonDoubleRoundDialog) {
        val hiido = AxisServices.getService(IHiido::class.java)
        // The final argument is "1" while ChannelServiceImpl is enabled, otherwise "2".
        hiido?.sendEvent("514003", "0002", "2", if (ChannelServiceImpl.isEnabled()) "1" else "2")
    }
}
