/*
 * Gives Axis a new PcuReportImpl each time an IPcuReport is built.
 */
package com.dorvarex.girgir.pcureport

import tv.athena.core.axis.AxisProvider

class `IPcuReport$$AxisBinder` : AxisProvider<IPcuReport> {
    override fun buildAxisPoint(clazz: Class<IPcuReport>): IPcuReport {
        return PcuReportImpl()
    }
}
