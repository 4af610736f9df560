/*
 * Binds IVideoChatUIService to VideoChatUIService for Axis lookups; each buildAxisPoint call
 * builds a new instance and ignores clazz.
 */
package com.dorvarex.girgir.revenue.api.videochat

import com.dorvarex.girgir.revenue.pay.wallet.VideoChatUIService
import tv.athena.core.axis.AxisProvider

class `IVideoChatUIService$$AxisBinder` : AxisProvider<IVideoChatUIService> {
    override fun buildAxisPoint(clazz: Class<IVideoChatUIService>?): IVideoChatUIService = VideoChatUIService()
}
