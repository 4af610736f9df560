/*
 * Binds IGiftUIService to GiftUIService for Axis lookups; each buildAxisPoint call builds a new
 * instance.
 */
package com.dorvarex.girgir.revenue.api.gift

import com.dorvarex.girgir.revenue.gift.GiftUIService
import tv.athena.core.axis.AxisProvider

class `IGiftUIService$$AxisBinder` : AxisProvider<IGiftUIService> {
    override fun buildAxisPoint(clazz: Class<IGiftUIService>?): IGiftUIService = GiftUIService()
}
