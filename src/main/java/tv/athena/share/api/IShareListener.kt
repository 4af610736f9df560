package tv.athena.share.api

/** Hears how one share ended. */
interface IShareListener {
    fun onShareSuccess(product: ShareProduct)
    fun onShareFail(product: ShareProduct, result: ShareFailResult)
}
