/*
 * Axis provider for ILinkMicService; each buildAxisPoint call constructs a new LinkMicServiceImpl.
 */
package tv.athena.live.api.link_mic

import tv.athena.core.axis.AxisProvider
import tv.athena.live.component.business.link_mic.LinkMicServiceImpl

class `ILinkMicService$$AxisBinder` : AxisProvider<ILinkMicService> {
    override fun buildAxisPoint(clazz: Class<ILinkMicService>): ILinkMicService {
        return LinkMicServiceImpl()
    }
}
