// Stand-in for the revenue SDK (com.yy.mobile.framework.revenuesdk): one app's revenue entry.
package com.yy.mobile.framework.revenuesdk

import com.yy.mobile.framework.revenuesdk.payapi.IAppPayService

class IRevenue(val appId: Int) {
    val appPayService: IAppPayService = IAppPayService()

    /** The middle platform's pay service: the same turnover account. */
    val middlePayService: IAppPayService get() = appPayService
}
