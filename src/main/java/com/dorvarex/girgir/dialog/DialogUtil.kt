package com.dorvarex.girgir.dialog

import android.app.Activity
import app.axis.AxisServices
import com.dorvarex.girgir.caldetor.api.ICaldeTorService
import com.dorvarex.girgir.commonresource.dialog.CommonDialog
import com.jxinsurance.tcqianshou.R

/** Dialogs the ME tab opens. */
object DialogUtil {

    /**
     * Asks the user to verify their age; confirming opens the face check, [from] being the
     * [ICaldeTorService.From] value of the page that asks.
     */
    fun showAgeVerifyDialog(activity: Activity, from: Int) {
        val page = ICaldeTorService.From.values().firstOrNull { it.value == from } ?: ICaldeTorService.From.ME
        CommonDialog.Builder()
            .title(activity.getString(R.string.personal_age_verify_title))
            .content(activity.getString(R.string.personal_age_verify_content))
            .confirmText(activity.getString(R.string.personal_age_verify_confirm))
            .confirmListener {
                AxisServices.getService(ICaldeTorService::class.java)?.toCaldeTorPage(activity, page)
            }
            .build()
            .show(activity)
    }
}
