/*
 * Shows charge products in a three-column grid and tracks one selected position. onViewCreated
 * shows WalletCache's last list at once, then asks the pay service and shows and caches its
 * answer. show() keeps the previous choice by productId across such refreshes. A tap sets the
 * position, unlocks the selection and forwards to the listener given to setOnItemClickListener.
 * The host reads getSelectedProduct and calls confirmSelection before paying.
 */
package com.dorvarex.girgir.revenue.pay.wallet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.axis.ServiceHub
import app.log.LogUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvarex.girgir.revenue.R
import com.dorvarex.girgir.revenue.api.charge.ChargeSource
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.charge.ITurnOverResult
import com.dorvarex.girgir.revenue.api.charge.ProductListResult
import com.lorranex.turnover.pay.base.bean.ProductInfo

/**
 * The list of charge products (diamonds and price) from IPayUIService.getProductItemList. The
 * last list shown is kept in WalletCache and shown at once the next time, then refreshed. The
 * first product is selected by default (when asked to); a tap selects another.
 */
class ChargeListGridFragment : Fragment() {

    companion object {
        private const val TAG = "ChargeListGridFragment"
        private const val KEY_SOURCE = "source"
        private const val KEY_FIRST_RECHARGE = "first_recharge"
        private const val KEY_STYLE = "style"
        private const val KEY_SELECT_DEFAULT = "select_default"
        private const val KEY_SHOW_OFFERS = "show_offers"

        /**
         * Enums are stored by name, because getChargeSource maps the string back.
         */
        fun newInstance(
            source: ChargeSource, isFirstRecharge: Boolean, style: ChargeListStyle,
            selectDefault: Boolean, showOffers: Boolean
        ): ChargeListGridFragment = ChargeListGridFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_SOURCE, source.name)
                putBoolean(KEY_FIRST_RECHARGE, isFirstRecharge)
                putString(KEY_STYLE, style.name)
                putBoolean(KEY_SELECT_DEFAULT, selectDefault)
                putBoolean(KEY_SHOW_OFFERS, showOffers)
            }
        }
    }

    /**
     * Index into the adapter's data. -1 means no product is selected, and getSelectedProduct then
     * returns null.
     */
    private var selectedPosition = -1
    /**
     * Starts true, and only a tap sets it false.
     */
    private var selectionLocked = true
    private var itemClickListener: BaseQuickAdapter.OnItemClickListener? = null

    private val adapter = object : BaseQuickAdapter<ProductInfo, BaseViewHolder>(R.layout.revenue_item_charge_product) {
        override fun convert(helper: BaseViewHolder, item: ProductInfo) {
            // The row's index is looked up in the adapter's data so it can be compared with
            // selectedPosition.
            val position = data.indexOf(item)
            helper.itemView.findViewById<TextView>(R.id.tv_product_diamond).text = getString(R.string.revenue_product_diamond, item.destAmount)
            // The charge config leaves the symbol empty when it gives none.
            helper.itemView.findViewById<TextView>(R.id.tv_product_price).text =
                getString(R.string.revenue_product_price, item.srcCurrencySymbol?.ifEmpty { null } ?: "¥", formatAmount(item.srcAmount))
            helper.itemView.findViewById<TextView>(R.id.tv_product_offers).apply {
                text = item.offersTips.orEmpty()
                // Tips show only when the show_offers argument allows them (true by default) and
                // the product has some.
                visibility = if (showOffers() && !item.offersTips.isNullOrEmpty()) View.VISIBLE else View.GONE
            }
            helper.itemView.isSelected = position == selectedPosition
        }
    }

    private fun showOffers() = arguments?.getBoolean(KEY_SHOW_OFFERS, true) ?: true

    /**
     * Whole amounts drop the decimal part: 6.0 gives "6", 6.5 gives "6.5".
     */
    private fun formatAmount(amount: Double): String =
        if (amount == Math.floor(amount)) amount.toLong().toString() else amount.toString()

    fun setOnItemClickListener(listener: BaseQuickAdapter.OnItemClickListener?) {
        itemClickListener = listener
    }

    fun getSelectedProduct(): ProductInfo? = adapter.data.getOrNull(selectedPosition)

    /**
     * Falls back to WALLET_CHARGE when there are no arguments or the stored name matches no
     * ChargeSource.
     */
    fun getChargeSource(): ChargeSource =
        arguments?.getString(KEY_SOURCE)?.let { name -> ChargeSource.values().firstOrNull { it.name == name } }
            ?: ChargeSource.WALLET_CHARGE

    /** True while the selection is still the default one, that the user did not pick. */
    fun isSelectionLocked(): Boolean = selectionLocked

    /** The selected product is about to be paid: it becomes the list's default next time. */
    fun confirmSelection() {
        // Nothing is cached when no product is selected. Otherwise the latest fetched list is
        // copied into cachedProductList.
        getSelectedProduct()?.let { product ->
            WalletCache.instance.cachedProductList = WalletCache.instance.productList
            LogUtil.info(TAG, "confirmSelection ${product.productId}")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.revenue_fragment_charge_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.rv_charge_list).apply {
            layoutManager = GridLayoutManager(context, 3)
            adapter = this@ChargeListGridFragment.adapter
        }
        adapter.setOnItemClickListener { quickAdapter, itemView, position ->
            selectedPosition = position
            selectionLocked = false
            // Every row is rebound, so the old selection loses its highlight.
            adapter.notifyDataSetChanged()
            itemClickListener?.onItemClick(quickAdapter, itemView, position)
        }
        // The cached list, if any, is shown before the request so the grid is not empty while the
        // request runs.
        WalletCache.instance.productList?.let { show(it) }
        ServiceHub.getService(IPayUIService::class.java)?.getProductItemList(object : ITurnOverResult<ProductListResult> {
            override fun onSuccess(result: ProductListResult) {
                WalletCache.instance.productList = result
                // The cache is updated even when the fragment is no longer added, but the grid is
                // only touched while it is.
                if (isAdded) show(result)
            }

            // On failure the grid keeps whatever the cache showed.
            override fun onFail(code: Int, msg: String?) {
                LogUtil.info(TAG, "getProductItemList onFail code:$code msg:$msg")
            }
        })
    }

    private fun show(result: ProductListResult) {
        // Read before setNewData, which would make getSelectedProduct read the new list.
        val selectedId = getSelectedProduct()?.productId
        adapter.setNewData(result.productInfoList.toMutableList())
        // The null check stops a product with no productId from matching when nothing was
        // selected. Example: if p2 was selected and the new list is [p1, p3, p2], kept is 2.
        val kept = result.productInfoList.indexOfFirst { it.productId == selectedId && selectedId != null }
        selectedPosition = when {
            kept >= 0 -> kept
            // Otherwise the first product is chosen unless select_default is false; missing
            // arguments also count as true. An empty list gives -1.
            arguments?.getBoolean(KEY_SELECT_DEFAULT, true) != false && result.productInfoList.isNotEmpty() -> 0
            else -> -1
        }
        adapter.notifyDataSetChanged()
    }
}
