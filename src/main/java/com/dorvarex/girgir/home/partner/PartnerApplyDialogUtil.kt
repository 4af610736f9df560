/*
 * Shows a confirm dialog asking the user to apply as a partner. Confirming routes through the URI
 * service to the index page with "home" and "partner"; no other action is set here.
 */
package com.dorvarex.girgir.home.partner

import android.content.Context
import app.axis.AxisServices
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.schemalaunch.GirgirUriConstant
import com.dorvarex.girgir.schemalaunch.IUriService
import com.jxinsurance.tcqianshou.R

/** Asks the user to apply as a partner; yes opens the partner page of the home tab. */
object PartnerApplyDialogUtil {

    fun show(context: Context) {
        CommonDialog.Builder()
            .content(context.getString(R.string.home_partner_apply_content))
            .confirmText(context.getString(R.string.str_ensure))
            .confirmListener(object : CommonDialog.Builder.OnConfirmListener {
                override fun onConfirm() {
                    // If no URI service is registered, confirming does nothing.
                    AxisServices.getService(IUriService::class.java)
                        ?.handlerGirgirRouterJump(GirgirUriConstant.INDEX, "home", "partner")
                }
            })
            .build()
            .show(context)
    }
}
