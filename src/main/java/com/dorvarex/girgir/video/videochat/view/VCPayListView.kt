package com.dorvarex.girgir.video.videochat.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.charge.ITurnOverResult
import com.dorvarex.girgir.revenue.api.charge.ProductListResult
import com.dorvarex.girgir.video.videochat.i.IVCPayListCallback
import com.jxinsurance.tcqianshou.R
import tv.athena.core.axis.Axis

/**
 * The charge products (diamonds and price) in a row of buttons; a tap hands the product to the
 * callback, which pays it.
 */
class VCPayListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {
    private var callback: IVCPayListCallback? = null

    /**
     * Shows at most [columns] products (all when not above 0); [ext], [selected]: how the caller
     * shows the list, kept as given.
     */
    fun initPayListView(ext: Int, columns: Int, selected: Int, callback: IVCPayListCallback) {
        this.callback = callback
        Axis.getService(IPayUIService::class.java)?.getProductItemList(object : ITurnOverResult<ProductListResult> {
            override fun onSuccess(result: ProductListResult) {
                post { show(if (columns > 0) result.productInfoList.take(columns) else result.productInfoList) }
            }

            override fun onFail(code: Int, msg: String?) {
            }
        })
    }

    private fun show(products: List<com.lorranex.turnover.pay.base.bean.ProductInfo>) {
        removeAllViews()
        products.forEach { product ->
            addView(TextView(context).apply {
                text = "${product.destAmount} · ${product.srcCurrencySymbol ?: ""}${product.srcAmount}"
                setTextColor(context.resources.getColor(android.R.color.white, null))
                setBackgroundResource(R.drawable.public_screen_influence_bg)
                setPadding(16, 8, 16, 8)
                setOnClickListener { callback?.click1v1PayItem(product) }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }
}
