/*
 * Keeps two nullable product-list results on one shared instance, created lazily on first access.
 * Both fields are public and writable.
 */
package com.dorvarex.girgir.revenue.pay.wallet

import app.log.LogUtil
import com.dorvarex.girgir.revenue.api.charge.ProductListResult

/**
 * Wallet中的缓存
 */
class WalletCache {
    var productList: ProductListResult? = null

    var cachedProductList: ProductListResult? = null

    companion object {

        val instance: WalletCache by lazy {
            LogUtil.info("WalletCache","instance init")
            WalletCache()
        }
    }

}
