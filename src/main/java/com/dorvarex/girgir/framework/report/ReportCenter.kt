package com.dorvarex.girgir.framework.report

import app.axis.AxisServices
import com.dorvarex.girgir.hiido.api.IHiido
import com.yy.hiidostatis.defs.obj.Property

/**
 * Reports a measured event to the statistics service: event [eventId] with [label], the measured
 * [value] and an [extra] text.
 */
object ReportCenter {
    fun reportEvent(eventId: Int, label: String, value: Long, extra: String) {
        val property = Property()
        property.putString("value", value.toString())
        property.putString("extra", extra)
        AxisServices.getService(IHiido::class.java)?.sendEvent(eventId.toString(), label, property)
    }
}
