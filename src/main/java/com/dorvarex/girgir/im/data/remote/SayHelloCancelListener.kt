/*
 * Cancel handler for the say-hello dialog that sends a tracking event only when the button URL
 * contains the phone-binding URI value.
 */
package com.dorvarex.girgir.im.data.remote

import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.dorvarex.girgir.hiido.api.IHiido
import com.dorvarex.girgir.schemalaunch.IUriService
import app.axis.AxisServices

internal class SayHelloCancelListener(private val btnUrl: String?) : CommonDialog.Builder.OnCancelListener {
    override fun onCancel() {
        // uri是绑定手机
        val isPhone = btnUrl?.contains(
            AxisServices.getService(IUriService::class.java)?.bindPhoneValue ?: ""
        ) ?: false

        // 绑定手机弹窗上报: 取消
        if (isPhone) {
            // The third argument "2" marks cancel; SayHelloConfirmListener sends "1" for the same
            // event on confirm.
            AxisServices.getService(IHiido::class.java)?.sendEvent(
                "55003",
                "0001",
                "2"
            )
        }
    }

}
