// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): a pay request and its answer.
package com.tencent.mm.opensdk.modelpay

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp

/** A pay of the order that the app's server prepared ([prepayId]). */
class PayReq : BaseReq() {
    @JvmField
    var appId: String? = null

    @JvmField
    var prepayId: String? = null

    override fun getType(): Int = ConstantsAPI.COMMAND_PAY_BY_WX
}

class PayResp : BaseResp() {
    override fun getType(): Int = ConstantsAPI.COMMAND_PAY_BY_WX
}
