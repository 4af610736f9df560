/*
 * Shows VideoBlackScreenDialog over the given activity. Confirming it calls stopChat(true) on the
 * view model's link data source.
 */
package com.duowan.voice.videochat.link.blackscreen

import android.app.Activity
import com.duowan.voice.action.Action
import com.duowan.voice.videochat.VideoBlackScreenDialog
import com.duowan.voice.videochat.link.LinkViewModel

/**
 * The other side's video stays black: the tips dialog; confirming ends the call.
 */
class ShowBlackScreenTipsDialog : Action<Pair<Activity?, LinkViewModel>, String> {
    override fun action(param: Pair<Activity?, LinkViewModel>?): Result<String> {
        // A null pair or a null activity fails the action and shows no dialog; the view model is
        // only read after this check.
        val activity = param?.first ?: return Result.failure(Throwable("activity is null"))
        val viewModel = param.second
        VideoBlackScreenDialog().apply {
            setConfirmCallback { viewModel.linkDataSource?.stopChat(true) }
        }.show(activity)
        return Result.success("")
    }
}
