package com.dorvarex.girgir.revenue.pay.config

import com.lorranex.turnover.pay.base.bean.ProductInfo

/** The app config's products for the flipped-chat pay dialog: one for the first open, one after. */
class ImPayChargeProductInfoData {
    var firstOpen: ProductInfo = ProductInfo()
    var nofirstOpen: ProductInfo = ProductInfo()
}
