/*
 * Builds the IUrlProviderService that an Axis lookup returns: a new UrlProviderServiceImpl on each
 * build.
 */
package com.dorvarex.girgir.url.api

import com.dorvarex.girgir.url.impl.UrlProviderServiceImpl
import tv.athena.core.axis.AxisProvider

class `IUrlProviderService$$AxisBinder` : AxisProvider<IUrlProviderService> {
    override fun buildAxisPoint(clazz: Class<IUrlProviderService>?): IUrlProviderService = UrlProviderServiceImpl()
}
