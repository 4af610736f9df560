/*
 * The Axis provider for IShareService. Unlike the service layer's binder, it builds a new
 * ShareServiceImpl on every call.
 */
package tv.athena.share.api

import tv.athena.core.axis.AxisProvider
import tv.athena.share.impl.ShareServiceImpl

class `IShareService$$AxisBinder` : AxisProvider<IShareService> {
    override fun buildAxisPoint(clazz: Class<IShareService>): IShareService {
        return ShareServiceImpl()
    }
}
