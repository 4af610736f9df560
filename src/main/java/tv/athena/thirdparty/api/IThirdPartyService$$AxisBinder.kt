package tv.athena.thirdparty.api

import tv.athena.core.axis.AxisProvider
import tv.athena.thirdparty.impl.ThirdPartyServiceImpl

class `IThirdPartyService$$AxisBinder` : AxisProvider<IThirdPartyService> {
    override fun buildAxisPoint(clazz: Class<IThirdPartyService>): IThirdPartyService = ThirdPartyServiceImpl()
}
