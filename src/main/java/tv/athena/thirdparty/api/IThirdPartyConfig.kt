package tv.athena.thirdparty.api

interface IThirdPartyConfig {
    fun initProducts(products: MutableList<ThirdPartyProduct>): IThirdPartyConfig

    fun setLogDelegate(delegate: IThirdPartyLog): IThirdPartyConfig

    fun apply(): Boolean

    fun setSCode(sCode: Int): IThirdPartyConfig
}
