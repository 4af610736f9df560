package tv.athena.thirdparty.api

/** Answer of a provider's phone-number lookup. */
interface IThridPartyTakeANumberListener {
    fun onSuccess(product: ThirdPartyProduct, number: String)

    fun onFailed(product: ThirdPartyProduct, result: ThirdPartyFailResult)
}
