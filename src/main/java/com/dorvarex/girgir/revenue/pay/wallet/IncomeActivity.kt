/*
 * Shows the user's income balance: the first account entry with currency type 59, or 0 when there
 * is none. The value stays current by observing the pay service's account LiveData and is
 * requested once the activity starts.
 */
package com.dorvarex.girgir.revenue.pay.wallet

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import app.axis.ServiceHub
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.revenue.R
import com.dorvarex.girgir.revenue.api.charge.IPayUIService

/** The income page: the balance of the income account (currency 59) of the user. */
class IncomeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_income)
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        val income = findViewById<TextView>(R.id.tv_income)
        val payService = ServiceHub.getService(IPayUIService::class.java)
        payService?.getUserAccountLiveData()?.observe(this, Observer { account ->
            income.text = (account?.accountList?.firstOrNull { it.currencyType == 59 }?.amount ?: 0L).toString()
        })
        // launchWhenStarted waits until the activity is started; nothing happens when the pay
        // service is missing.
        lifecycleScope.launchWhenStarted { payService?.getUserAccount() }
    }
}
