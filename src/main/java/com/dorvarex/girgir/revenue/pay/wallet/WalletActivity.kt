/*
 * Runs the wallet screen. On create it inflates the layout and reads the "source" extra from the
 * intent. It then reports a chain of revenue events, shows or hides the history link based on the
 * configured URL, and places a DiamondFragment carrying that source. Each resume installs a
 * frozen-account listener and starts detection, and each pause clears the listener. The companion
 * helpers take the activity explicitly and handle the back and history clicks.
 */
package com.dorvarex.girgir.revenue.pay.wallet

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.axis.ServiceHub
import app.log.LogUtil
import auth.IdGenerator
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.util.ToastUtils
import com.dorvarex.girgir.revenue.R
import com.dorvarex.girgir.revenue.api.charge.IPaySource
import com.dorvarex.girgir.revenue.api.charge.IPayUIService
import com.dorvarex.girgir.webview.api.IWebViewService
import revenue.RevenueDialogHelper
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import report.RevenueEvent
import tv.athena.util.NetworkUtils

open class WalletActivity : BaseActivity() {

    companion object {

        fun onBackClick(activity: WalletActivity, view: View) {
            activity.finish()
        }

        /**
         * The click event is reported with the current trace id before the network check, so it is
         * recorded even when the page then fails to open offline.
         */
        fun openHistory(activity: WalletActivity, view: View) {
            ServiceHub.getService(IPayUIService::class.java)?.apply {
                reportRevenueEvent(RevenueEvent("event_act_history_click", IdGenerator.nextId(), getRevenueTraceId(), null, System.currentTimeMillis()))
            }
            // When offline, the code shows a toast and returns before reading the URL or asking
            // for the web view service.
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                ToastUtils.showToastRes(R.string.network_error)
                return
            }

            //打开钻石历史明细
            val url = AppConfigV2.getString2(AppConfigKey.DIAMOND_HISTORY_URL)
            val title = activity.resources.getString(R.string.revenue_zuanshi_lishijilu)
            // If no IWebViewService is registered, the safe call skips opening and shows nothing
            // to the user.
            ServiceHub.getService(IWebViewService::class.java)?.openWebView(activity, url, title = title)
        }
    }

    /**
     * Starts at WALLETRECHARGE and is overwritten in initView from the intent extra. The private
     * setter keeps writes inside this class.
     */
    var source = IPaySource.WALLETRECHARGE.value
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_wallet)
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        hideLoading()
    }

    override fun onPause() {
        super.onPause()
        AcountFrozenDetection.setOnDetectionListener(null)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume because onPause removes the listener, so it must be installed
        // again.
        checkFrozen()
        ServiceHub.getService(IPayUIService::class.java)?.apply {
            onWalletActivityResume()
        }
    }

    /**
     * The listener is installed before detection is launched so that a detection result has a
     * receiver.
     */
    fun checkFrozen() {
        AcountFrozenDetection.setOnDetectionListener(object : AcountFrozenDetection.OnDetectionListener {
            override fun onFrozen(type: Int) {
                LogUtil.info("WalletActivity", "checkFrozen onFrozen,type:$type")
                // The dialog coroutine runs on the main thread and belongs to lifecycleScope, so
                // it is cancelled once the activity is destroyed.
                lifecycleScope.launch(Dispatchers.Main) {
                    RevenueDialogHelper.showFrozenDialog(this@WalletActivity)
                }
            }

            override fun onError(reason: String?) {
                LogUtil.info("WalletActivity", "checkFrozen onError,reason:$reason")
            }

            override fun onNormal() {
                LogUtil.info("WalletActivity", "checkFrozen onNormal")
            }
        })
        // This launch gives no dispatcher, so it uses lifecycleScope's main dispatcher.
        lifecycleScope.launch{ AcountFrozenDetection.detection(IdGenerator.getUid()) }
    }

    fun showDiamondFragment() {
        DiamondFragment().apply {
            arguments = Bundle().apply {
                putInt("source", source)
            }
            // Replace swaps out any fragment already in fl_wallet. Allowing state loss lets the
            // commit go through even after the state was saved.
            supportFragmentManager.beginTransaction().replace(R.id.fl_wallet, this).commitAllowingStateLoss()
        }
    }

    open fun initView() {
        findViewById<ImageView>(R.id.back).setOnClickListener { backView -> onBackClick(this, backView) }
        // Falls back to WALLETRECHARGE when the intent has no "source" extra.
        source = intent.getIntExtra("source", IPaySource.WALLETRECHARGE.value)
        ServiceHub.getService(IPayUIService::class.java)?.apply {
            // generateRevenueTraceId starts a new trace on this first event. The next two events
            // read it with getRevenueTraceId, so all three share one id, and this call must come
            // first.
            reportRevenueEvent(RevenueEvent("event_entrance_request", IdGenerator.nextId(), generateRevenueTraceId(), source.toString(), System.currentTimeMillis()))
            reportRevenueEvent(RevenueEvent("event_act_server_request", IdGenerator.nextId(), getRevenueTraceId(), null, System.currentTimeMillis()))
            // A charge config code of 0 reports "Success". Any other code, for example -1, reports
            // "Fail".
            reportRevenueEvent(RevenueEvent("event_act_server_result", IdGenerator.nextId(), getRevenueTraceId(), null, System.currentTimeMillis(),
                getChargeConfigCode(), if (getChargeConfigCode() == 0) {
                    "Success"
                } else {
                    "Fail"
                }))
        }

        findViewById<TextView>(R.id.tv_history)?.apply {
            // An empty configured URL hides the history link.
            this.visibility = if (AppConfigV2.getString2(AppConfigKey.DIAMOND_HISTORY_URL).isNotEmpty()) View.VISIBLE else View.GONE
        }
        findViewById<TextView>(R.id.tv_history).setOnClickListener { historyView -> openHistory(this, historyView) }
        showDiamondFragment()
    }

}
