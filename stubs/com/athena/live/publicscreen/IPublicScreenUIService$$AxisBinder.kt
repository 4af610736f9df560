// Stand-in for the live public screen SDK (com.athena.live.publicscreen): a plain list of the room's chat
// messages in the container the app names, drawn through the app's own view holder binders.
package com.athena.live.publicscreen

import tv.athena.core.axis.AxisProvider

class `IPublicScreenUIService$$AxisBinder` : AxisProvider<IPublicScreenUIService> {
    override fun buildAxisPoint(clazz: Class<IPublicScreenUIService>?): IPublicScreenUIService = PublicScreenUIService()
}
