package tv.athena.service.api

/**
 * Binds the signed-in user to the channel of the service layer ([Svc]) and reads its state.
 */
object ServiceBinder {
    fun bind(appId: Long, platform: Int, tokenProvider: ITokenProvider, callback: IBindCallback) {
        Svc.getIService()?.bind(appId, platform, { uid -> tokenProvider.getToken(uid).toByteArray() }, callback)
    }

    fun unbind(callback: IUnbindCallback) {
        Svc.getIService()?.unbind(callback)
    }

    fun getConnectStatus(): ConnectStatus = Svc.getConnectStatus()
}
