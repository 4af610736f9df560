/*
 * Shows the EULA as a full-screen, dimmed activity with no transition animations, and reports the
 * user's choice over SlyBus. The launching intent supplies a type, which EulaUtil saves when the
 * user agrees, and an action string that is copied unchanged into both EulaAgreeMessage and
 * EulaDeclineMessage. The activity registers with SlyBus in onCreate and unregisters in onDestroy.
 * Two clickable spans open the user-terms and privacy-policy URLs in a web view, with both
 * services looked up through Axis.
 */
package com.dorvarex.girgir.login.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorvarex.girgir.framework.util.BooleanUtil
import com.dorvarex.girgir.login.event.EulaAgreeMessage
import com.dorvarex.girgir.login.event.EulaDeclineMessage
import com.dorvarex.girgir.login.util.EulaUtil
import com.dorvarex.girgir.url.api.IUrlProviderService
import com.dorvarex.girgir.webview.api.IWebViewService
import com.jxinsurance.tcqianshou.R
import com.yy.simpleui.util.SpannableUtil
import tv.athena.core.axis.Axis
import tv.athena.core.sly.SlyBus
import tv.athena.klog.api.Logger

class EULAActivity : Activity(), View.OnClickListener {

    /**
     * Defaults to 0 when the intent has no "type" extra, and is the value handed to
     * EulaUtil.saveAgreed on agreement.
     */
    private var eulaType: Int = 0
    /**
     * Empty when the intent has no "action" extra, and is sent as-is in both the agree and decline
     * messages.
     */
    private var action: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_eula)

        SlyBus.register(this)
        setupWindow()
        initViews()
        readIntentExtras()
    }

    private fun readIntentExtras() {
        eulaType = intent.getIntExtra("type", 0)
        action = intent.getStringExtra("action") ?: ""
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent replaces what getIntent() returns, so readIntentExtras picks up the new type
        // and action instead of rereading the old intent's extras.
        setIntent(intent)
        readIntentExtras()
    }

    override fun onDestroy() {
        super.onDestroy()
        SlyBus.unregister(this)
    }

    private fun initViews() {
        findViewById<ImageView>(R.id.img_close).setOnClickListener(this)
        findViewById<Button>(R.id.btn_agree).setOnClickListener(this)

        val textView = findViewById<TextView>(R.id.tv_html_link)
        setupAgreementLinks(textView)
    }

    private fun setupAgreementLinks(textView: TextView?) {
        // With no such view in the layout, the activity runs without the agreement links.
        textView ?: return

        val spannable = SpannableUtil.newInstance()
                .append(getString(R.string.login_user_terms), object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        openUserTerms()
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        applyLinkColor(ds)
                    }
                })
                .append(" & ")
                .append(getString(R.string.login_privacy_policy), object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        openPrivacyPolicy()
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        applyLinkColor(ds)
                    }
                })
                .build()

        textView.apply {
            // A transparent highlight stops tapped spans from showing a coloured selection
            // background.
            highlightColor = Color.TRANSPARENT
            text = spannable
            BooleanUtil.enableClickableSpans(this)
        }
    }

    private fun openPrivacyPolicy() {
        // Nothing opens if either the URL provider or the web view service is unavailable from
        // Axis.
        Axis.getService(IUrlProviderService::class.java)?.let { urlProviderService ->
            Axis.getService(IWebViewService::class.java).let {
                it?.openWebView(this, urlProviderService.privacyPolicyUrl)
            }
        }
    }

    private fun applyLinkColor(ds: TextPaint) {
        ds.color = ContextCompat.getColor(this, R.color.color_4B3D8C)
    }

    private fun openUserTerms() {
        Axis.getService(IUrlProviderService::class.java)?.let { urlProviderService ->
            Axis.getService(IWebViewService::class.java).let {
                it?.openWebView(this, urlProviderService.userTermsUrl)
            }
        }
    }

    private fun setupWindow() {
        // Dims what lies behind to 40% and stretches the window to the full display width and
        // height.
        window.setDimAmount(0.4f)
        val attributes = window.attributes
        val displayMetrics = resources.displayMetrics
        attributes.width = displayMetrics.widthPixels
        attributes.height = displayMetrics.heightPixels
        window.setAttributes(attributes)
        // Zero for both animation resources turns off the enter transition, and finish does the
        // same for the exit.
        overridePendingTransition(0, 0)
        // Touches outside the window do not finish the activity.
        setFinishOnTouchOutside(false)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Close posts the decline message and then finishes; the agree path finishes inside
            // sendAgreeMessage.
            R.id.img_close -> {
                sendDeclineMessage()
                finish()
            }
            R.id.btn_agree -> {
                sendAgreeMessage()
            }
            else -> Logger.log(TAG, "unknow id:${v.id}")
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The decline message is posted on each back key-down event, before the default key
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            sendDeclineMessage()
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun sendDeclineMessage() {
        SlyBus.post(EulaDeclineMessage(action))
    }

    private fun sendAgreeMessage() {
        // The agreement is saved for eulaType first; then the message is posted and the activity
        // finishes.
        EulaUtil.saveAgreed(eulaType)

        SlyBus.post(EulaAgreeMessage(action))
        finish()
    }

    companion object {
        private const val TAG = "EULAActivity"
    }
}
