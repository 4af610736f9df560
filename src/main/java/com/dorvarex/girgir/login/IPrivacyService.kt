package com.dorvarex.girgir.login

import android.app.Activity
import com.dorvarex.girgir.framework.platform.IDialog

/**
 * Privacy consent: whether the user agreed, the consent dialogs, and whether the terms changed.
 */
interface IPrivacyService {

    fun isAgreePrivacyAgreement(): Boolean

    fun setAgreePrivacyAgreement(agree: Boolean)

    /** True when the stored consent was given to older terms. */
    fun isPrivacyChange(): Boolean

    /** Syncs the consent state read at start. */
    fun start()

    fun showPrivacyDialog()

    fun getPrivacyDialog(activity: Activity, scenes: Scenes, callback: (Boolean) -> Unit): IDialog

    fun privacyCheckTipsTextBelowJiGuangTip(activity: Activity, color: Int): CharSequence

    fun isPhonePermissionDeniedSameDay(): Boolean

    enum class Scenes {
        FIRST, SECOND, LOGIN
    }

    interface IDialogClickListener {
        fun onClick(agree: Boolean)
    }
}
