/*
 * Handles the tap that turns greetings on from a two-button dialog. It reports an event through
 * IHiido, disables the ll_openFate row, saves topic-template authorization value 2 on the IO
 * dispatcher, and then re-enables the row on Main through EnableOpenFateLayout.
 */
package com.dorvarex.girgir.im.ui.chat.keyboard.topic.quick

import androidx.lifecycle.lifecycleScope
import android.widget.LinearLayout
import com.dorvarex.girgir.commonresource.dialog.CommonDoubleRoundDialog
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.profile.api.IUserService
import app.axis.AxisServices
import FeatureSwitch.ChannelServiceImpl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 开启打招呼弹窗的点击action
 */
class ShowStartGreetingsAction(private val dialog: CommonDoubleRoundDialog) :
    (CommonDoubleRoundDialog) -> Unit {
    override fun invoke(it: CommonDoubleRoundDialog) {
        // The last argument is "1" when ChannelServiceImpl is enabled and "2" otherwise.
        AxisServices.getService(IHiido::class.java)?.sendEvent(
            "514002",
            "0002",
            "2",
            if (ChannelServiceImpl.isEnabled()) "1" else "2"
        )
        // The row stays disabled until the save below has finished.
        dialog.view?.findViewById<LinearLayout>(R.id.ll_openFate)?.isEnabled = false
        // The coroutine runs in the dialog's lifecycleScope, so it is cancelled if the dialog is
        // destroyed first.
        dialog.lifecycleScope.launch(Dispatchers.IO) {
            AxisServices.getService(IUserService::class.java)
                ?.saveTopicTemplateAuthorize(2)

            // The row is re-enabled on the dialog's view, so it is switched back to Main.
            withContext(Dispatchers.Main) {
                EnableOpenFateLayout(dialog).invoke()
            }
        }
    }
}
