/*
 * An Axis provider for ILoginService: each buildAxisPoint call returns a new LoginServiceImpl.
 */
package com.dorvarex.girgir.login

import com.dorvarex.girgir.login.impl.LoginServiceImpl
import tv.athena.core.axis.AxisProvider

class `ILoginService$$AxisBinder` : AxisProvider<ILoginService> {
    override fun buildAxisPoint(clazz: Class<ILoginService>?): ILoginService = LoginServiceImpl()
}
