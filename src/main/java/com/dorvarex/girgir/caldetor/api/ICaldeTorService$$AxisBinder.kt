/*
 * Hands the Axis service lookup a new CaldeTorService each time it builds an ICaldeTorService.
 */
package com.dorvarex.girgir.caldetor.api

import com.dorvarex.girgir.caldetor.CaldeTorService
import tv.athena.core.axis.AxisProvider

/**
 * Bind the interface to the implementation
 */
class `ICaldeTorService$$AxisBinder` : AxisProvider<ICaldeTorService> {
    override fun buildAxisPoint(clazz: Class<ICaldeTorService>?): ICaldeTorService = CaldeTorService()
}
