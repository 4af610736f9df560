/*
 * Lays out the wallet's diamond balance, a child ChargeListGridFragment and a WeChat/Alipay
 * choice. The balance comes from the pay service's account LiveData, refreshed once the view
 * starts and again after a successful payment. The pay button takes the list's selected product
 * and the current payType, confirms the selection, then calls pay with the activity's source
 * extra.
 */
package com.dorvarex.girgir.revenue.pay.wallet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.axis.ServiceHub
import app.log.LogUtil
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.revenue.R
import com.dorvarex.girgir.revenue.api.charge.ChargeSource
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.revenue.api.charge.PayType
import com.lorranex.turnover.pay.base.IPayCallback
import com.lorranex.turnover.pay.base.bean.PayCallBackBean
import com.lorranex.turnover.pay.base.bean.PurchaseStatus

/**
 * The wallet page's content: the diamond balance (currency 58 of the user's account), the charge
 * products and the pay channel; paying goes through IPayUIService.pay.
 */
class DiamondFragment : Fragment() {

    companion object {
        private const val TAG = "DiamondFragment"
        private const val DIAMOND = 58
    }

    /**
     * Read when paying and again in onFail; selectPayType is the only writer.
     */
    private var payType = PayType.WECHAT_PAY

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.layout_first_recharge_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A list that the child fragment manager has already restored under this tag is reused.
        // Otherwise a new one is added for the wallet source, not first recharge, with the first
        // product selected and offers shown.
        val listFragment = childFragmentManager.findFragmentByTag("ChargeListGridFragment") as? ChargeListGridFragment
            ?: ChargeListGridFragment.newInstance(ChargeSource.WALLET_CHARGE, false, ChargeListStyle.VERTICAL, true, true).also {
                childFragmentManager.beginTransaction().replace(R.id.fl_charge, it, "ChargeListGridFragment").commitAllowingStateLoss()
            }
        val payService = ServiceHub.getService(IPayUIService::class.java)
        val balance = view.findViewById<TextView>(R.id.tv_have_diamond)
        // Shows the amount of the first account entry whose currency type is DIAMOND, or 0 when
        // the account, its list or that entry is missing.
        payService?.getUserAccountLiveData()?.observe(viewLifecycleOwner, Observer { account ->
            balance.text = (account?.accountList?.firstOrNull { it.currencyType == DIAMOND }?.amount ?: 0L).toString()
        })
        // Tied to the view's lifecycle, the fetch waits until the view is started; its result
        // arrives through the LiveData above.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted { payService?.getUserAccount() }

        // WeChat is preselected, matching payType's initial value.
        selectPayType(view, PayType.WECHAT_PAY)
        view.findViewById<View>(R.id.cl_wechat_pay).setOnClickListener { selectPayType(view, PayType.WECHAT_PAY) }
        view.findViewById<View>(R.id.cl_alipay).setOnClickListener { selectPayType(view, PayType.ALI_PAY) }
        view.findViewById<View>(R.id.tv_sure_pay).setOnClickListener {
            val product = listFragment.getSelectedProduct()
            if (product == null) {
                ToastUtils.showShortToast(getString(R.string.revenue_get_product_info_error))
                return@setOnClickListener
            }
            // Runs before pay, so the list is cached whether or not the payment succeeds.
            listFragment.confirmSelection()
            // The launching activity's source extra, 0 when absent, goes to pay in the extras map.
            val source = requireActivity().intent.getIntExtra("source", 0)
            payService?.pay(requireActivity(), payType, product, ChargeSource.WALLET_CHARGE, object : IPayCallback<String> {
                override fun onSuccess(result: String?, cb: PayCallBackBean?) {
                    ToastUtils.showToastRes(R.string.revenue_charge_ok)
                    // Refreshes the balance using the fragment's lifecycle, not the view's.
                    lifecycleScope.launchWhenStarted { payService.getUserAccount() }
                }

                override fun onFail(code: Int, failReason: String?, cb: PayCallBackBean?) {
                    // Passes the payType held when the failure arrives.
                    payService.onPayFail(payType, code, failReason)
                }

                override fun onPayStart() {}

                override fun onPayStatus(status: PurchaseStatus, cb: PayCallBackBean?) {
                    LogUtil.info(TAG, "pay status $status")
                }
            }, mapOf("source" to source), "wallet")
        }
    }

    private fun selectPayType(view: View, type: PayType) {
        payType = type
        view.findViewById<ImageView>(R.id.cb_wechat_pay).visibility = if (type == PayType.WECHAT_PAY) View.VISIBLE else View.GONE
        view.findViewById<ImageView>(R.id.cb_ali_pay).visibility = if (type == PayType.ALI_PAY) View.VISIBLE else View.GONE
    }
}
