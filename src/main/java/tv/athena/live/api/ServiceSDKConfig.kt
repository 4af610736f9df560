package tv.athena.live.api

import tv.athena.live.utils.ALog

/**
 * ServiceSDKConfig 用于配置service初始化时的相关参数配置
 * @property   isNeedInitService  用于控制是否初始化service，默认为 false
 * @property   configProvider ServiceSDK配置提供器
 * @property   lpfLoginToken 登录token
 * @property   lpfChannelPackageName 渠道号
 * @property   lpfCountry 国家
 * @property   lpfLanguage 语言
 * @property   routeArgs 路由参数key-value集合
 */
class ServiceSDKConfig {

    var isNeedInitService = false

    var configProvider: ServiceSDKConfigProvider? = null

    var lpfLoginToken = ""

    var lpfChannelPackageName = ""

    var lpfCountry = ""

    var lpfLanguage = ""

    /**
     * Shared mutable map; putRouterSelector writes to it only while it is empty.
     */
    val routeArgs = hashMapOf<String, String>()

    /**
     * 仅在routeArgs为空时设置selector
     */
    fun putRouterSelector(selector:String){
        // Any existing entry blocks the selector, so a later call never overwrites an earlier one.
        if(routeArgs.isEmpty()){
            ALog.i("LivePlatformSdk", "ServiceSDKConfig setRouteArgs($selector)")
            routeArgs["setselector"] = selector
        }
    }

    /**
     * ServiceSDK配置提供器
     */
    abstract class ServiceSDKConfigProvider : IServiceConfigProvider {
        /**
         * 提供国家信息
         */
        override fun getLpfCountry(): String? {
            // The defaults return null, so subclasses override only the values they supply.
            return null
        }

        /**
         * 提供语言信息
         */
        override fun getLpfLanguage(): String? {
            return null
        }

    }

    interface IServiceConfigProvider {
        /**
         * 提供国家信息
         */
        fun getLpfCountry(): String?

        /**
         * 提供语言信息
         */
        fun getLpfLanguage(): String?
    }
}
