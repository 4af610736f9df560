package com.dorvarex.girgir.im.ui.chat.keyboard.topic.quick

import FeatureSwitch.ChannelServiceImpl
import ServiceHub.AxisServices
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import com.dorvarex.girgir.commonresource.dialog.CommonDoubleRoundDialog
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.profile.api.IUserService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Callback of the close-greetings dialog: reports the event, disables the open-fate row while
 * authorization value 2 is saved in the background, then enables the row again on the main thread.
 */
internal class CloseGreetingsAction(private val dialog: CommonDoubleRoundDialog) : (CommonDoubleRoundDialog) -> Unit {

    override fun invoke(it: CommonDoubleRoundDialog) {
        val hiido = AxisServices.getService(IHiido::class.java)
        hiido?.sendEvent("514005", "0002", "2", if (ChannelServiceImpl.isEnabled()) "1" else "2")
        // Disabled first so the row cannot be tapped again while the save runs.
        dialog.view?.findViewById<LinearLayout?>(R.id.ll_openFate)?.setEnabled(false)

        // Tied to the dialog's lifecycle, so destroying the dialog cancels both the save and the
        // re-enable.
        dialog.lifecycleScope.launch(Dispatchers.IO) {
            AxisServices.getService(IUserService::class.java)?.saveTopicTemplateAuthorize(2)
            withContext(Dispatchers.Main) {
                // Re-enabled whatever the save returned; no toggle is reverted here.
                dialog.view?.findViewById<LinearLayout?>(R.id.ll_openFate)?.setEnabled(true)
            }
        }
    }
}
