package com.dorvarex.girgir.revenue.pay.wallet.dialogs

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.dorvarex.girgir.revenue.R

/**
 * The charge dialog of a running 1v1 call whose balance ran low: it tells how many seconds the
 * call has left.
 */
class One2OneBalanceNotEnoughDialog : WalletDialog() {
    private var countDownTime = 0L

    fun setCountDownTime(seconds: Long) {
        countDownTime = seconds
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_vc_tips)?.apply {
            text = getString(R.string.revenue_balance_not_enough_count_down, countDownTime)
            visibility = View.VISIBLE
        }
    }
}
