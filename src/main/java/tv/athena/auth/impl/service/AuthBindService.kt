/*
 * Lets auth code bind, unbind and read connection status through ServiceBinder while exposing only
 * its own callback, result and status types. Each bind or unbind passes ServiceBinder an adapter
 * that forwards every callback one-to-one, wrapping responses in AuthBindResult and failures in
 * AuthFailWrapper. When bindEnabled is false, bind, unbind, status and handler registration
 * short-circuit: bind and unbind report success with empty values, and the status reads BINDED.
 * After registerMessageHandlers subscribes this object to SlyBus, each ConnectStatusEvent is
 * re-sent as a ServiceStateEvent carrying the mapped status.
 */
package tv.athena.auth.impl.service

import tv.athena.annotation.MessageBinding
import tv.athena.core.axis.Axis
import tv.athena.core.sly.SlyBus
import tv.athena.service.api.BindResponse
import tv.athena.service.api.ConnectStatus
import tv.athena.service.api.IBindCallback
import tv.athena.service.api.ISvcService
import tv.athena.service.api.ITokenProvider
import tv.athena.service.api.IUnbindCallback
import tv.athena.service.api.ServiceBinder
import tv.athena.service.api.ServiceFailResult
import tv.athena.service.api.event.ConnectStatusEvent

object AuthBindService {

    /**
     * Checked by every ServiceBinder and SlyBus path below, but not by configureAppId.
     */
    private var bindEnabled: Boolean = true
    fun configureAppId(appId: Long) {
        // If Axis has no ISvcService or any step yields null, the app id is not applied and
        // nothing is reported.
        Axis.getService(ISvcService::class.java)?.config()?.setAppId(appId)?.apply()
    }

    fun bindService(appId: Long, type: Int, tokenProvider: AuthTokenProvider, callback: AuthBindCallback) {
        // With binding disabled, report an empty successful bind right away.
        if (!bindEnabled) {
            val result = BindResponse("", 0, "", emptyMap())
            callback.onBindSuccess(AuthBindResult(result))
            return
        }
        ServiceBinder.bind(appId, type, object : ITokenProvider {
            override fun getToken(uid: Long): String {
                return tokenProvider.getToken(uid)
            }
        }, object : IBindCallback {
            override fun onBindSuccess(response: BindResponse) {
                callback.onBindSuccess(AuthBindResult(response))
            }

            override fun onBindFail(errorCode: ServiceFailResult, ex: java.lang.Exception?) {
                callback.onBindFail(AuthFailWrapper(errorCode), ex)
            }

            override fun onKickOut(userId: Long, resultCode: Int, description: String) {
                callback.onKickOut(userId, resultCode, description)
            }
        })
    }

    fun unbindService(callback: AuthUnbindCallback) {
        if (!bindEnabled) {
            // Same disabled-mode shortcut as bindService: success with empty context, zero code
            // and empty description.
            callback.onBindSuccess("", 0, "")
            return
        }

        ServiceBinder.unbind(object : IUnbindCallback {
            override fun onBindSuccess(context: String, resultCode: Int, descption: String) {
                callback.onBindSuccess(context, resultCode, descption)
            }

            override fun onBindFail(errorCode: ServiceFailResult, ex: java.lang.Exception?) {
                callback.onBindFail(AuthFailWrapper(errorCode), ex)
            }
        })
    }

    fun getConnectStatus(): AuthConnectStatus {
        if (!bindEnabled) {
            // Disabled binding always reads as BINDED, whatever the real connection state.
            return AuthConnectStatus.BINDED
        }
        return ServiceBinder.getConnectStatus().toAuthStatus()
    }

    fun registerMessageHandlers() {
        if (!bindEnabled) {
            return
        }

        // Unsubscribing before subscribing means a repeated call re-registers this object instead
        // of stacking a second subscription.
        SlyBus.unSubscribe(this)
        SlyBus.subscribe(this)
    }

    @MessageBinding
    fun serviceStateChange(event: ConnectStatusEvent) {
        // Reached through the SlyBinder when a ConnectStatusEvent arrives, and broadcasts the same
        // status in auth terms.
        SlyBus.sendMessage(ServiceStateEvent(event.status.toAuthStatus()))
    }

    /**
     * The mapping is by name, and `when` here must cover every constant, so a new ConnectStatus
     * value fails compilation until it is mapped.
     */
    private fun ConnectStatus.toAuthStatus(): AuthConnectStatus {
        return when (this) {
            ConnectStatus.INIT -> AuthConnectStatus.INIT
            ConnectStatus.CONNECTING -> AuthConnectStatus.CONNECTING
            ConnectStatus.CONNECT_TIMEOUT -> AuthConnectStatus.CONNECT_TIMEOUT
            ConnectStatus.CONNECTED -> AuthConnectStatus.CONNECTED
            ConnectStatus.CLOSED -> AuthConnectStatus.CLOSED
            ConnectStatus.CLOSE -> AuthConnectStatus.CLOSE
            ConnectStatus.BINDED -> AuthConnectStatus.BINDED
            ConnectStatus.UNKNOWN -> AuthConnectStatus.UNKNOWN
        }
    }
}
