package com.dorvarex.girgir.video.videochat.i

import com.yy.mobile.framework.revenuesdk.payapi.bean.ProductInfo

/** A charge product picked in a pay list. */
interface IVCPayListCallback {
    fun click1v1PayItem(productInfo: ProductInfo)
}
