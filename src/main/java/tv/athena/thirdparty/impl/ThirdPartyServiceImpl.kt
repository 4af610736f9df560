/*
 * Service registered under IThirdPartyService whose only work is returning the
 * ThirdPartyConfigImpl singleton; its init and unInit lifecycle hooks do nothing.
 */
package tv.athena.thirdparty.impl

import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.AxisLifecycle
import tv.athena.thirdparty.api.IThirdPartyConfig
import tv.athena.thirdparty.api.IThirdPartyService

@ServiceRegister(serviceInterface = IThirdPartyService::class)
class ThirdPartyServiceImpl : IThirdPartyService, AxisLifecycle {

    override fun init() {

    }

    override fun unInit() {

    }


    override fun config(): IThirdPartyConfig {
        return ThirdPartyConfigImpl
    }

}
