/*
 * Axis binder for IHttpService: each call builds a new HttpServiceImpl and ignores the class
 * argument.
 */
package tv.athena.http.api

import tv.athena.core.axis.AxisProvider
import tv.athena.http.HttpServiceImpl

class `IHttpService$$AxisBinder` : AxisProvider<IHttpService> {
    override fun buildAxisPoint(clazz: Class<IHttpService>?): IHttpService = HttpServiceImpl()
}
