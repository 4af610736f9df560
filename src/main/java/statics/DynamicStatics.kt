package statics

import android.content.Context
import app.axis.AxisServices
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.dynamic.R
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.schemalaunch.GirgirUriConstant
import com.dorvarex.girgir.schemalaunch.IUriService
import log.LogUtil

/** What the publish screen does around a post: leaving it, the VIP centre, a refusal's dialog. */
object DynamicStatics {

    private const val TAG = "DynamicStatics"

    /** The user left the publish screen without posting. */
    fun reportPostCancel(from: Int) {
        LogUtil.info(TAG, "post cancelled from $from")
    }

    /** Opens the VIP centre (posting needs VIP). */
    fun openVipCenter(context: Context, fromPost: Boolean) {
        LogUtil.info(TAG, "openVipCenter fromPost:$fromPost")
        AxisServices.getService(IUriService::class.java)?.handlerGirgirRouterJump(GirgirUriConstant.VIP, 0)
    }

    /** Tells why a post was refused, in a dialog with one button. */
    fun showPostFailedDialog(context: Context, message: String, from: Int) {
        LogUtil.info(TAG, "post refused ($from): $message")
        CommonDialog.Builder()
            .content(message)
            .confirmText(AppContextHolder.getString(R.string.dialog_know))
            .hideCancel(true)
            .build()
            .show(context)
    }
}
