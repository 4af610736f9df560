package tips

import android.content.Context
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.dynamic.R
import com.dorvarex.girgir.framework.util.AppContextHolder
import log.LogUtil

/** Dialogs that tell the user why a post or comment was refused. */
object TipsDialogHelper {

    /** The user may not post now (banned). */
    fun showBannedTips(context: Context) {
        showTips(context, AppContextHolder.getString(R.string.dynamic_banned_tips), 0)
    }

    fun showTips(context: Context, message: String, from: Int) {
        LogUtil.info("TipsDialogHelper", "showTips($from): $message")
        CommonDialog.Builder()
            .content(message)
            .confirmText(AppContextHolder.getString(R.string.dialog_know))
            .hideCancel(true)
            .build()
            .show(context)
    }
}
