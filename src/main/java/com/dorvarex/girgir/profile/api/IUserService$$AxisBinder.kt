/*
 * Binds IUserService to UserServiceImpl for AxisProvider lookups.
 */
package com.dorvarex.girgir.profile.api

import com.dorvarex.girgir.impl.UserServiceImpl
import tv.athena.core.axis.AxisProvider

class `IUserService$$AxisBinder` : AxisProvider<IUserService> {
    override fun buildAxisPoint(clazz: Class<IUserService>): IUserService {
        // Returns a new UserServiceImpl on every call.
        return UserServiceImpl()
    }

}
