/*
 * Implements ICertificationService by starting screens. The certification page opens through an
 * explicit Intent to CertificationActivity that carries the origin and the skip flag. The verify
 * step goes to the face check service with From.REAL_IDENTIFY. startCertification uses the
 * defaults: DEFAULT and no skip.
 */
package com.dorvarex.girgir.certification.impl

import android.app.Activity
import android.content.Intent
import axis.ServiceHub
import com.dorvarex.girgir.caldetor.api.ICaldeTorService
import com.dorvarex.girgir.certification.api.ICertificationService
import tv.athena.annotation.ServiceRegister

/**
 * Real-name certification: opens the page where the user enters name and ID card number; the face
 * check (verify step) is the caldetor page.
 */
@ServiceRegister(serviceInterface = ICertificationService::class)
class CertificationServiceImpl : ICertificationService {

    override fun startCertification(fragmentActivity: Activity?) {
        toCertificationPage(fragmentActivity)
    }

    override fun toCertificationPage(activity: Activity?, from: ICertificationService.CertificationFrom, skip: Boolean) {
        // A null activity opens nothing.
        activity ?: return
        // from travels as its enum name, for example REGISTER, under EXTRA_FROM.
        activity.startActivity(
            Intent(activity, CertificationActivity::class.java)
                .putExtra(CertificationActivity.EXTRA_FROM, from.name)
                .putExtra(CertificationActivity.EXTRA_SKIP, skip)
        )
    }

    override fun startVerify(activity: Activity?) {
        ServiceHub.getService(ICaldeTorService::class.java)?.toCaldeTorPage(activity, ICaldeTorService.From.REAL_IDENTIFY)
    }

    /**
     * Only CertificationActivity counts; null gives false.
     */
    override fun isCertificationActivity(activity: Activity?): Boolean = activity is CertificationActivity
}
