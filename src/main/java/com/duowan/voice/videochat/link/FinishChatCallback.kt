/*
 * Receives a success flag and finishes the activity. On failure it finishes at once. On success it
 * finishes three seconds later, through a LifecycleHandler built from the activity.
 */
package com.duowan.voice.videochat.link

import androidx.fragment.app.FragmentActivity
import com.dorvarex.girgir.framework.util.lifecycle.LifecycleHandler

internal class FinishChatCallback(
    private val activity: FragmentActivity,
    private val component: LinkComponent
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (success) {
            val handler = LifecycleHandler(activity)
            handler.postDelayed({
                component.finishActivity()
            }, 3000L)
        } else {
            component.finishActivity()
        }
    }
}
