/*
 * Mirrors a LiveData follow flag on the follow button: the label switches between followed and
 * follow, and followed text turns grey.
 */
package com.dorvarex.girgir.usercard.ui

import android.widget.TextView
import androidx.lifecycle.Observer
import com.jxinsurance.tcqianshou.R

internal class FollowStateObserver(private val dialog: UserCardDialog) : Observer<Boolean> {
    override fun onChanged(isFollow: Boolean) {
        updateFollowState(isFollow)
    }

    /**
     * requireView throws if the dialog has no view, so this must run only while the view exists.
     */
    fun updateFollowState(isFollow: Boolean) {
        dialog.requireView().findViewById<TextView>(R.id.tv_follow).apply {
            text = dialog.getString(if (isFollow) R.string.followed else R.string.follow)
        }
        if (isFollow) {
            dialog.requireView().findViewById<TextView>(R.id.tv_follow)?.apply {
                setTextColor(dialog.resources.getColor(R.color.color_585a66))
            }
        }
    }
}
