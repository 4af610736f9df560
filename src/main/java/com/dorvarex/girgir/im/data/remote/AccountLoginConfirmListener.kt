/*
 * Confirm handler for the login prompt: it sets the shared click flag, reports event 30600/0001
 * with value 1, then asks the account service to log in from the top activity.
 */
package com.dorvarex.girgir.im.data.remote

import androidx.fragment.app.FragmentActivity
import axis.ServiceHub.AxisServices
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.login.IAccountService
import kotlin.jvm.internal.Ref

/**
 * @see [com.dorvarex.girgir.commonresource.dialog.CommonDialog.Builder.OnConfirmListener]
 * 去登陆
 *
 */
class AccountLoginConfirmListener(private val hasClick: Ref.BooleanRef) :
    CommonDialog.Builder.OnConfirmListener {

    override fun onConfirm() {
        // Marks the click so that a dismiss action sharing this flag skips its report.
        hasClick.element = true
        AxisServices.getService(IHiido::class.java)?.sendEvent(
            "30600", "0001", "1"
        )
        // The cast throws if the top activity is null or not a FragmentActivity.
        AxisServices.getService(IAccountService::class.java)?.login(
            AppManager.getTopActivity() as FragmentActivity
        )
    }
}
