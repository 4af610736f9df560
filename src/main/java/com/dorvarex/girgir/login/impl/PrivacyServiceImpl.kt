/*
 * Tracks consent to the privacy terms. PrivacyDialog holds the agreed flag, and this class also
 * stores which PRIVACY_VERSION was agreed to, so a build with newer terms asks again.
 * showPrivacyDialog queues the dialog built by getPrivacyDialog on the top BaseActivity, and
 * agreement initialises IAccountService. It also builds the coloured consent tip and checks
 * whether the phone permission was refused today.
 */
package com.dorvarex.girgir.login.impl

import android.app.Activity
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import axis.ServiceHub
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.platform.IDialog
import com.dorvarex.girgir.framework.util.AppContextHolder
import com.dorvarex.girgir.framework.util.AppManager
import com.dorvarex.girgir.login.IAccountService
import com.dorvarex.girgir.login.IPrivacyService
import com.dorvarex.girgir.login.R
import com.dorvarex.girgir.login.privacy.dialog.PrivacyDialog
import tv.athena.annotation.ServiceRegister
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@ServiceRegister(serviceInterface = IPrivacyService::class)
class PrivacyServiceImpl : IPrivacyService {

    /**
     * Needs an application context; if getAppContext() returns null, the !! throws here.
     */
    private val prefs
        get() = AppContextHolder.getAppContext()!!.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    override fun isAgreePrivacyAgreement(): Boolean = PrivacyDialog.isAgreePrivacy()

    override fun setAgreePrivacyAgreement(agree: Boolean) {
        PrivacyDialog.setAgreePrivacy(agree)
        // Agreeing stores PRIVACY_VERSION and declining stores 0, which keeps the stored version
        // in step with the flag.
        saveAgreedVersion(agree)
    }

    /** Consent counts for the terms it was given to; newer terms must be agreed again. */
    override fun isPrivacyChange(): Boolean {
        // Example: with PRIVACY_VERSION 1, consent stored as version 0, or with no stored version
        // (which reads as 0), gives true. Without consent at all the result is false.
        return PrivacyDialog.isAgreePrivacy() && prefs.getInt(KEY_VERSION, 0) != PRIVACY_VERSION
    }

    override fun start() {
        PrivacyDialog.syncAgreeState()
    }

    /**
     * Queues the consent dialog on the top screen, unless consent to the current terms is given;
     * agreement sets up the account SDKs.
     */
    override fun showPrivacyDialog() {
        // Nothing is shown if consent to the current version exists. Showing also needs a
        // BaseActivity on top and no PrivacyDialog already showing.
        if (isAgreePrivacyAgreement() && !isPrivacyChange()) return
        val activity = AppManager.getTopActivity() as? BaseActivity ?: return
        if (PrivacyDialog.isShowing()) return
        val dialog = getPrivacyDialog(activity, IPrivacyService.Scenes.FIRST) { agreed ->
            if (agreed) {
                ServiceHub.getService(IAccountService::class.java)?.init()
            }
        }
        // If there is no dialog manager, the dialog is not shown.
        activity.getDialogManager()?.enqueueDialog(dialog)
    }

    override fun getPrivacyDialog(activity: Activity, scenes: IPrivacyService.Scenes, callback: (Boolean) -> Unit): IDialog {
        val dialog = PrivacyDialog(activity, scenes)
        dialog.dialogListener = object : IPrivacyService.IDialogClickListener {
            override fun onClick(agree: Boolean) {
                if (agree) {
                    // The version is saved before callback runs, so it is already current when the
                    // callback acts. A decline writes nothing here.
                    saveAgreedVersion(true)
                }
                callback(agree)
            }
        }
        return dialog
    }

    override fun privacyCheckTipsTextBelowJiGuangTip(activity: Activity, color: Int): CharSequence {
        val agreement = activity.getString(R.string.one_key_login_privacy1)
        val policy = activity.getString(R.string.login_privacy_policy)
        val text = activity.getString(R.string.login_privacy_check_tips, agreement, policy)
        val span = SpannableString(text)
        for (part in arrayOf(agreement, policy)) {
            // Only the first occurrence of each part is coloured, and a part missing from the
            // formatted text is skipped.
            val start = text.indexOf(part)
            if (start >= 0) {
                span.setSpan(ForegroundColorSpan(color), start, start + part.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return span
    }

    /** The phone permission was refused today already: don't ask again today. */
    override fun isPhonePermissionDeniedSameDay(): Boolean {
        // Only an exact match between the stored day and today's yyyyMMdd string counts, so the
        // answer turns false after local midnight.
        return prefs.getString(KEY_PHONE_DENIED_DAY, "") == today()
    }

    private fun saveAgreedVersion(agree: Boolean) {
        prefs.edit().putInt(KEY_VERSION, if (agree) PRIVACY_VERSION else 0).apply()
    }

    /**
     * Locale.US keeps the digits ASCII in any device language, and the day follows the device's
     * default time zone.
     */
    private fun today(): String = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())

    companion object {
        private const val PREFS = "login_privacy"
        private const val KEY_VERSION = "agreed_privacy_version"
        private const val KEY_PHONE_DENIED_DAY = "phone_permission_denied_day"

        /** Version of the privacy terms this build shows. */
        const val PRIVACY_VERSION = 1
    }
}
