/*
 * Gives the Axis lookup a new CertificationServiceImpl each time an ICertificationService is
 * built.
 */
package com.dorvarex.girgir.certification.api

import com.dorvarex.girgir.certification.impl.CertificationServiceImpl
import tv.athena.core.axis.AxisProvider

class `ICertificationService$$AxisBinder` : AxisProvider<ICertificationService> {
    override fun buildAxisPoint(p0: Class<ICertificationService>?): ICertificationService = CertificationServiceImpl()
}
