/*
 * Confirm handler for the identity-certification prompt: it sets the shared click flag, reports
 * event 30600/0002 with value 1, and starts certification only when the top activity is a
 * ChatActivity.
 */
package com.dorvarex.girgir.im.data.remote

import axis.ServiceHub.AxisServices
import com.dorvarex.girgir.certification.api.ICertificationService
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.im.ui.chat.ChatActivity
import kotlin.jvm.internal.Ref

/**
 * @see [com.dorvarex.girgir.commonresource.dialog.CommonDialog.Builder.OnConfirmListener]
 * 去进行身份认证
 *
 */
class CertificationConfirmListener(private val hasClick: Ref.BooleanRef) :
    CommonDialog.Builder.OnConfirmListener {

    override fun onConfirm() {
        hasClick.element = true
        AxisServices.getService(IHiido::class.java)?.sendEvent(
            "30600", "0002", "1"
        )
        // Any other top activity, null included, falls through with no action, even though the
        // click was already recorded and reported.
        when (AppManager.getTopActivity()) {
            is ChatActivity -> {
                AxisServices.getService(ICertificationService::class.java)?.startCertification(
                    fragmentActivity = AppManager.getTopActivity()
                )
            }
        }

    }
}
