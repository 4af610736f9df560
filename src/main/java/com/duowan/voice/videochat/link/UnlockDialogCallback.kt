package com.duowan.voice.videochat.link

import android.os.Handler
import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.framework.util.isTrue
import com.dorvarex.girgir.framework.util.lifecycle.LifecycleHandler

internal class UnlockDialogCallback(
    private val activity: FragmentActivity,
    private val component: LinkComponent
) : (Boolean) -> Unit {

    /**
     * An unlock stops the chat only after 3 seconds, and only if still allowed; no unlock stops it
     * at once.
     */
    override fun invoke(hasUnlocked: Boolean) {
        if (hasUnlocked) {
            val handler: Handler = LifecycleHandler(activity)
            handler.postDelayed({
                checkAndStopChat(activity, component)
            }, 3_000L)
        } else {
            // Does nothing when no link is bound.
            component.viewModel.dataSource?.endLink()
        }
    }

    // Stops the chat after the delay unless the activity is gone or the chat is dual pay.
    private fun checkAndStopChat(
        activity: FragmentActivity,
        component: LinkComponent
    ) {
        if (!activity.isDestroyed) {
            if (!component.viewModel.dataSource?.isDualPay.isTrue()) {
                component.viewModel.dataSource?.endLink()
            }
        }
    }
}
