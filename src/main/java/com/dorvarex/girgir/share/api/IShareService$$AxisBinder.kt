/*
 * Returns a new ShareServiceImpl each time buildAxisPoint is asked for an IShareService.
 */
package com.dorvarex.girgir.share.api

import share.service.ShareServiceImpl
import tv.athena.core.axis.AxisProvider

class `IShareService$$AxisBinder` : AxisProvider<IShareService> {
    override fun buildAxisPoint(clazz: Class<IShareService>): IShareService {
        return ShareServiceImpl()
    }
}
