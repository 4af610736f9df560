/*
 * Answers the agreement-page addresses: two are built on a host chosen by the current environment,
 * the user terms reuse the user agreement, and the privacy policy comes from UrlConfig.
 */
package com.dorvarex.girgir.url.impl

import app.env.EnvManager
import app.url.UrlConfig
import com.dorvarex.girgir.framework.setting.Env
import com.dorvarex.girgir.url.api.IUrlProviderService
import tv.athena.annotation.ServiceRegister

/** The agreement pages, on the web host of the current environment as UrlConfig's privacy policy. */
@ServiceRegister(serviceInterface = IUrlProviderService::class)
class UrlProviderServiceImpl : IUrlProviderService {

    /**
     * A getter, so each call reads EnvManager.env again and a switch to the test environment takes
     * effect at once.
     */
    private val pagesHost: String
        get() = if (EnvManager.env == Env.TEST) "https://m-test.appsite.example" else "https://m.appsite.example"

    override fun getUserAgreement(): String = "$pagesHost/voiceweb-app-pages/userAgreement"

    override fun getUserTermsUrl(): String = getUserAgreement()

    override fun getPrivacyPolicyUrl(): String = UrlConfig.getPrivacyPolicyUrl()

    override fun getRechargeAgreement(): String = "$pagesHost/voiceweb-app-pages/rechargeAgreement"
}
