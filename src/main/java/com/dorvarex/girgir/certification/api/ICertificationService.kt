package com.dorvarex.girgir.certification.api

import android.app.Activity

/** Real-name certification: the page where a user proves who they are, and where it was asked from. */
interface ICertificationService {

    /** Where the certification page was opened from. */
    enum class CertificationFrom { DEFAULT, REGISTER }

    /** Opens real-name certification over fragmentActivity. */
    fun startCertification(fragmentActivity: Activity?)

    /** Opens the certification page; skip lets the user leave it without certifying. */
    fun toCertificationPage(activity: Activity?, from: CertificationFrom = CertificationFrom.DEFAULT, skip: Boolean = false)

    /** Starts the verify step of certification (the face check) over activity. */
    fun startVerify(activity: Activity?)

    /** True when activity is one of the certification screens. */
    fun isCertificationActivity(activity: Activity?): Boolean
}
