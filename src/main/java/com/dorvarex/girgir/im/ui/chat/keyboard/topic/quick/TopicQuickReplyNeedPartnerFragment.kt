/*
 * Shows a prompt whose help text, when tapped, opens the partner application web page and then
 * calls dismissDialog. The page URL comes from the PARTNER_CONFIG app config. The TextView
 * reference is held only between onViewCreated and onDestroyView.
 */
package com.dorvarex.girgir.im.ui.chat.keyboard.topic.quick

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import app.log.LogFacade
import app.axis.AxisServices
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.appconfig.bean.PartnerConfig
import com.dorvarex.girgir.framework.platform.AbsBaseFragment
import com.dorvarex.girgir.im.R
import com.dorvarex.girgir.webview.api.IWebViewService

/**
 * 引导用户去申请合伙人的fragment
 */
class TopicQuickReplyNeedPartnerFragment(private val dismissDialog: () -> Unit = {}) : AbsBaseFragment() {

    private var helpTextView: TextView? = null

    override fun getRootViewLayoutResId2(): Int = R.layout.im_layout_fragment_quick_reply_need_partner

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        helpTextView = requireView().findViewById(R.id.tv_topic_tobe_partner)
        helpTextView?.setOnClickListener {
            jumpToPartnerPage()
            dismissDialog()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment does not keep a TextView from a view that no longer exists.
        helpTextView = null
    }


    private fun jumpToPartnerPage() {
        var partnerConfig: PartnerConfig? = null
        // A missing config becomes an empty string, so the type check below leaves partnerConfig
        // null.
        val value = AppConfigV2.getValue(AppConfigKey.PARTNER_CONFIG,PartnerConfig::class.java) ?: ""

        if (value is PartnerConfig) {
            partnerConfig = value
        }
        val url = partnerConfig?.partnerApplyUrl ?: ""
        LogFacade.info(getTags(), "jumpToParterPage $url")
        // A missing or empty URL is only logged and no page opens, but the click handler still
        // dismisses the dialog.
        if (!TextUtils.isEmpty(url)) {
            val activity = requireActivity()
            AxisServices.getService(IWebViewService::class.java)
                ?.openWebView(activity, url)
        }
    }

    override fun getTags(): String = "TopicNeedPartnerFragment"
}
