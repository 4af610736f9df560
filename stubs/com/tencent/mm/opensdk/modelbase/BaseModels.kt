// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): a request to WeChat and its answer.
package com.tencent.mm.opensdk.modelbase

abstract class BaseReq {
    @JvmField
    var openId: String? = null

    @JvmField
    var transaction: String? = null

    abstract fun getType(): Int
}

abstract class BaseResp {
    /** 0 done; any other code not done (-2: the user cancelled). */
    @JvmField
    var errCode: Int = 0

    @JvmField
    var errStr: String? = null

    @JvmField
    var openId: String? = null

    @JvmField
    var transaction: String? = null

    abstract fun getType(): Int
}
