package tv.athena.auth.api

import tv.athena.auth.impl.AuthServiceImpl
import tv.athena.core.axis.AxisProvider

/**
 * Bind the interface to the implementation
 */
class `IAuthService$$AxisBinder` : AxisProvider<IAuthService> {
    /**
     * Each call builds a new AuthServiceImpl. clazz is ignored.
     */
    override fun buildAxisPoint(clazz: Class<IAuthService>?): IAuthService = AuthServiceImpl()
}
