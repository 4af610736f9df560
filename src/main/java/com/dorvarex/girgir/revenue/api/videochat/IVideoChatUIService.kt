package com.dorvarex.girgir.revenue.api.videochat

import android.app.Activity

/** Revenue dialogs of the 1v1 video chat. */
interface IVideoChatUIService {
    /** The account is frozen: the user confirms or cancels. */
    fun showRevenueFrozenDialog(activity: Activity, onConfirm: () -> Unit, onCancel: () -> Unit)
}
