package com.dorvarex.girgir.revenue.api.charge

import com.lorranex.turnover.pay.base.bean.ProductInfo

/** The charge product list: the server's code and its products. */
data class ProductListResult(val code: Int, val productInfoList: List<ProductInfo>)
