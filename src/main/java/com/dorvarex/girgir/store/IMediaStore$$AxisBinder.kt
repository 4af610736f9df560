/*
 * Lets Axis build IMediaStore; each call of buildAxisPoint returns a new MediaStoreImpl.
 */
package com.dorvarex.girgir.store

import tv.athena.core.axis.AxisProvider

class `IMediaStore$$AxisBinder` : AxisProvider<IMediaStore> {
    override fun buildAxisPoint(clazz: Class<IMediaStore>?): IMediaStore = MediaStoreImpl()
}
