/*
 * Binds IReportCode to ReportCodeServiceImpl; each buildAxisPoint call creates a new instance.
 */
package com.dorvarex.girgir.hiido.api

import com.dorvarex.girgir.hiido.impl.ReportCodeServiceImpl
import tv.athena.core.axis.AxisProvider

/**
 * Bind the interface to the implementation
 */
class `IReportCode$$AxisBinder` : AxisProvider<IReportCode> {
    override fun buildAxisPoint(clazz: Class<IReportCode>?): IReportCode = ReportCodeServiceImpl()
}
