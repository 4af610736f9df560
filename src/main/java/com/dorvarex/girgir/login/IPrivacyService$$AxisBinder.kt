/*
 * An Axis provider for IPrivacyService: each buildAxisPoint call returns a new PrivacyServiceImpl.
 */
package com.dorvarex.girgir.login

import com.dorvarex.girgir.login.impl.PrivacyServiceImpl
import tv.athena.core.axis.AxisProvider

class `IPrivacyService$$AxisBinder` : AxisProvider<IPrivacyService> {
    override fun buildAxisPoint(clazz: Class<IPrivacyService>?): IPrivacyService = PrivacyServiceImpl()
}
