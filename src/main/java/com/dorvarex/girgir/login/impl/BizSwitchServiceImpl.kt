/*
 * Reports whether a business may be used, and keeps three flags on this device: the user skipped
 * binding a phone, real-name certification or face certification. The business answer depends only
 * on the teenager mode that ITeenagerService reports. Each flag is stored in the private
 * SharedPreferences file PREFS, reads as false until it is written, and is written asynchronously.
 */
package com.dorvarex.girgir.login.impl

import android.content.Context
import android.widget.Toast
import axis.ServiceHub
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.login.IBizSwitchService
import com.dorvarex.girgir.login.IRealIdentifySwitchVerify
import com.dorvarex.girgir.login.R
import com.dorvarex.girgir.login.realidentify.RealIdentifySwitchVerify
import com.dorvarex.girgir.teenager.api.ITeenagerService
import tv.athena.annotation.ServiceRegister

/**
 * Business switches: in teenager mode the businesses are closed; the identity steps a user
 * skipped are kept on this device.
 */
@ServiceRegister(serviceInterface = IBizSwitchService::class)
class BizSwitchServiceImpl : IBizSwitchService {

    /**
     * The file is looked up again on every access. Reads and writes all use the same named file,
     * so the values outlive this instance and app restarts.
     */
    private val prefs
        get() = AppContextHolder.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * With no teenager service the call gives null, and null != true is true, so the business
     * counts as available. bizId does not change the answer.
     */
    override fun isBizAvailable(bizId: Int): Boolean =
        ServiceHub.getService(ITeenagerService::class.java)?.isTeenagerMode() != true

    override fun toastBizUnavailable() {
        Toast.makeText(AppContextHolder.getAppContext(), R.string.login_biz_unavailable, Toast.LENGTH_SHORT).show()
    }

    override fun createRealIdentifySwitchVerify(): IRealIdentifySwitchVerify = RealIdentifySwitchVerify()

    override fun hasSkipBindPhone(): Boolean = prefs.getBoolean(KEY_SKIP_BIND_PHONE, false)

    override fun setHasSkipBindPhone(skip: Boolean) {
        // apply() changes the in-memory value at once, so the next hasSkipBindPhone call sees it.
        // The disk write happens in the background.
        prefs.edit().putBoolean(KEY_SKIP_BIND_PHONE, skip).apply()
    }

    override fun hasSkipRealNameCertify(): Boolean = prefs.getBoolean(KEY_SKIP_REAL_NAME, false)

    override fun setHasSkipRealNameCertify(skip: Boolean) {
        prefs.edit().putBoolean(KEY_SKIP_REAL_NAME, skip).apply()
    }

    override fun hasSkipFaceCertify(): Boolean = prefs.getBoolean(KEY_SKIP_FACE, false)

    override fun setHasSkipFaceCertify(skip: Boolean) {
        prefs.edit().putBoolean(KEY_SKIP_FACE, skip).apply()
    }

    companion object {
        private const val PREFS = "login_biz_switch"
        private const val KEY_SKIP_BIND_PHONE = "skip_bind_phone"
        private const val KEY_SKIP_REAL_NAME = "skip_real_name"
        private const val KEY_SKIP_FACE = "skip_face"
    }
}
