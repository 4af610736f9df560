/*
 * Answers axis lookups of IBlinddate by building a new BlinddateApiImpl on each call.
 */
package com.dorvarex.girgir.blinddate

import com.dorvarex.girgir.BlinddateApiImpl

import tv.athena.core.axis.AxisProvider

class `IBlinddate$$AxisBinder` : AxisProvider<IBlinddate> {
    override fun buildAxisPoint(clazz: Class<IBlinddate>): IBlinddate {
        return BlinddateApiImpl()
    }
}
