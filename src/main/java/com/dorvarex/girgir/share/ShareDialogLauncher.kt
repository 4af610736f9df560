/*
 * Creates a share dialog, passes it the options, data and callback, then shows it on the given
 * activity. The options are set before show so the dialog's views can read them.
 */
package com.dorvarex.girgir.share

import androidx.fragment.app.FragmentActivity
import sharecallback.CivilizationHolder
import com.dorvarex.girgir.share.api.OnResultCallBack
import com.dorvarex.girgir.share.api.ShareData
import tv.athena.share.api.ShareProduct

object ShareDialogLauncher {

    fun show(
        activity: FragmentActivity,
        data: ShareData?,
        options: CivilizationHolder?,
        callback: OnResultCallBack<ShareProduct>?,
    ) {
        val dialog = ShareNormalDialog()
        dialog.setShareOptions(options, data, callback)
        dialog.show(activity)
    }
}
