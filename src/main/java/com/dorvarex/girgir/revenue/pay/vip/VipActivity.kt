/*
 * Builds the VIP product list and pays for the chosen product. onCreate sets the view model's
 * vipType from the launch intent, observes its product list, then calls fetchVipItems. Each
 * emission rebuilds the rows, and the chosen product is kept in selected, which the pay button
 * reads. Paying always uses Alipay and the OTHER_CHARGE source.
 */
package com.dorvarex.girgir.revenue.pay.vip

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.log.LogUtil
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.revenue.R
import com.dorvarex.girgir.revenue.api.charge.ChargeSource
import com.dorvarex.girgir.revenue.api.charge.PayType
import com.dorvarex.girgir.revenue.viewmodel.MemberSubcribeViewModel
import com.lorranex.turnover.pay.base.IPayCallback
import com.lorranex.turnover.pay.base.bean.PayCallBackBean
import com.lorranex.turnover.pay.base.bean.ProductInfo
import com.lorranex.turnover.pay.base.bean.PurchaseStatus

/**
 * The VIP page: the VIP products of the VIP type (IPayUIService.getVipItemList) and their
 * subscription (payAndVipSubscript), through MemberSubcribeViewModel.
 */
class VipActivity : BaseActivity() {

    companion object {
        private const val TAG = "VipActivity"
        const val KEY_VIP_TYPE = "vipType"
        const val KEY_FROM_TYPE = "fromType"
        const val KEY_CHANNEL = "channel"

        /**
         * Packs the three launch values into the intent under the KEY_ constants; the channel may
         * be null.
         */
        fun start(activity: Activity, vipType: Int, fromType: Int, channel: String?) {
            activity.startActivity(Intent(activity, VipActivity::class.java).apply {
                putExtra(KEY_VIP_TYPE, vipType)
                putExtra(KEY_FROM_TYPE, fromType)
                putExtra(KEY_CHANNEL, channel)
            })
        }
    }

    /**
     * The product the pay button subscribes to; null until a list arrives or a row is tapped.
     */
    private var selected: ProductInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip)
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        val viewModel = ViewModelProvider(this).get(MemberSubcribeViewModel::class.java)
        // With no extra, vipType is 0.
        viewModel.vipType = intent.getIntExtra(KEY_VIP_TYPE, 0)
        val list = findViewById<LinearLayout>(R.id.ll_vip_products)
        viewModel.productListLiveData.observe(this, Observer { result ->
            list.removeAllViews()
            // A null result or list leaves the list empty.
            result?.productInfoList?.forEach { product ->
                list.addView(TextView(this).apply {
                    // Each row shows the product's name, empty when null, and its source amount.
                    text = getString(R.string.revenue_vip_product, product.name.orEmpty(), product.srcAmount.toString())
                    gravity = Gravity.CENTER_VERTICAL
                    minHeight = resources.getDimensionPixelSize(R.dimen.revenue_vip_item_height)
                    setBackgroundResource(R.drawable.revenue_bg_charge_product)
                    // Tapping a row chooses its product and marks only that row as selected, by
                    // comparing every child with it.
                    setOnClickListener {
                        selected = product
                        for (i in 0 until list.childCount) list.getChildAt(i).isSelected = list.getChildAt(i) == this
                    }
                })
            }
            // Only an emission with nothing chosen yet defaults the choice to the first product
            // and highlights the first row. Later emissions keep the tapped product.
            if (selected == null) {
                selected = result?.productInfoList?.firstOrNull()
                if (list.childCount > 0) list.getChildAt(0).isSelected = true
            }
        })
        findViewById<TextView>(R.id.tv_vip_pay).setOnClickListener {
            // With nothing chosen, the toast is shown and the click ends there.
            val product = selected ?: return@setOnClickListener ToastUtils.showShortToast(getString(R.string.revenue_get_product_info_error))
            viewModel.subscribeMember(this, PayType.ALI_PAY, product, ChargeSource.OTHER_CHARGE, object : IPayCallback<String> {
                override fun onSuccess(result: String?, cb: PayCallBackBean?) {
                    ToastUtils.showToastRes(R.string.revenue_charge_ok)
                }

                // A failure is only logged; the user sees no message.
                override fun onFail(code: Int, failReason: String?, cb: PayCallBackBean?) {
                    LogUtil.info(TAG, "subscribe onFail code:$code reason:$failReason")
                }

                override fun onPayStart() {}

                override fun onPayStatus(status: PurchaseStatus, cb: PayCallBackBean?) {}
            })
        }
        viewModel.fetchVipItems()
    }
}
