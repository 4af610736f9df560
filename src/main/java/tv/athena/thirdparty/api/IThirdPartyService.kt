package tv.athena.thirdparty.api

interface IThirdPartyService {
    fun config(): IThirdPartyConfig
}
