/*
 * An Axis provider for IAccountService: each buildAxisPoint call returns a new AccountServiceImpl.
 */
package com.dorvarex.girgir.login

import com.dorvarex.girgir.login.impl.AccountServiceImpl
import tv.athena.core.axis.AxisProvider

class `IAccountService$$AxisBinder` : AxisProvider<IAccountService> {
    override fun buildAxisPoint(clazz: Class<IAccountService>?): IAccountService = AccountServiceImpl()
}
