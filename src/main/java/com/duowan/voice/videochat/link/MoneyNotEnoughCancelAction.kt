/*
 * Handles cancelling the not-enough-money dialog. For a video call it launches StopChatTask in the
 * component's lifecycle scope. Otherwise it only dismisses the loading dialog on the activity.
 */
package com.duowan.voice.videochat.link

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.dorvarex.girgir.framework.widget.dialog.LoadingDialogUtil
import kotlinx.coroutines.launch
import app.log.LogFacade

internal class MoneyNotEnoughCancelAction(
    private val component: LinkComponent,
    private val activity: FragmentActivity
) : () -> Unit {
    override fun invoke() {
        LogFacade.info(component.TAG, "1v1trace showMoneyNotEnoughDialog cancel")
        if (component.viewModel.isVideoCall()) {
            // invoke cannot suspend, so the stop runs in a new coroutine owned by the component's
            // lifecycle scope.
            component.lifecycleScope.launch {
                StopChatTask(component).run()
            }
        } else {
            LoadingDialogUtil.dismiss(activity)
        }
    }
}
