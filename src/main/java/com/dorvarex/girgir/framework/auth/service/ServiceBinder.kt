/*
 * Wraps an IRPCService so a user id can be bound to it with an OTP token from AuthCore.
 * initService must run first: it stores the service and registers one listener that sends kickoffs
 * and token events to the callbacks in callbackMap, and sends state changes out as
 * ConnectStatusEvent messages through Sly, all posted to the main thread. bindService registers a
 * callback and then logs in, and unbindService logs out and drops every callback. getConnectStatus
 * returns UNKNOWN until a service has been set.
 */
package com.dorvarex.girgir.framework.auth.service

import android.os.Handler
import android.os.Looper
import log.LogUtil
import auth.IdGenerator
import com.irpcservice.Code
import com.irpcservice.IRPCService
import com.irpcservice.Token
import com.yy.platform.loginlite.AuthCore
import java.nio.charset.Charset
import tv.athena.core.sly.Sly
import tv.athena.core.sly.SlyMessage

/**
 * <p> ServiceBinder.
 * <p> IRpcService相关AuthService封装
 */
object ServiceBinder {
    /**
     * Set only by initService; bindService reads it without an isInitialized check, so it must not
     * be called before initService, while getConnectStatus and unbindService check first.
     */
    private lateinit var rpcService: IRPCService

    /**
     * Bind callbacks keyed by uid; binding the same uid again replaces the earlier callback, and
     * unbindService removes all entries at once.
     */
    private val callbackMap = mutableMapOf<Long, AuthBindCallback>()

    /**
     * Listener events and login results reach callbacks and Sly only through posts on this
     * main-looper handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    fun getConnectStatus(): ConnectStatus {
        if (!::rpcService.isInitialized) {
            return ConnectStatus.UNKNOWN
        }
        return toConnectStatus(rpcService.state)
    }

    /**
     * For example ANONYMOUS becomes CONNECTED and LOGED_IN becomes BINDED, while any state not
     * listed here maps to UNKNOWN.
     */
    private fun toConnectStatus(state: IRPCService.State): ConnectStatus {
        return when (state) {
            IRPCService.State.UNAVAILABLE -> ConnectStatus.INIT
            IRPCService.State.CONNECTING -> ConnectStatus.CONNECTING
            IRPCService.State.ANONYMOUS -> ConnectStatus.CONNECTED
            IRPCService.State.LOGED_IN -> ConnectStatus.BINDED
            else -> ConnectStatus.UNKNOWN
        }
    }

    fun initService(appId: Long, service: IRPCService, autoRefresh: Boolean = true) {
        LogUtil.i("Auth.AuthBindService", "init appId: $appId")
        rpcService = service
        rpcService.addEventListener(object : IRPCService.EventListener {
            // Kickoffs are routed by subuid; if no callback is registered for that uid the event
            // is only logged.
            override fun onKickoff(event: Int, msg: String, subuid: Long) {
                LogUtil.i("Auth.AuthBindService", "RpcService.onKickoff event: $event, msg: $msg, uid: $subuid")
                mainHandler.post {
                    callbackMap[subuid]?.let {
                        LogUtil.i("Auth.AuthBindService", "RpcService.onKickoff call onKickOut")
                        it.onKickOut(subuid, event, msg)
                    }
                }
            }

            override fun onStateChanged(fromState: IRPCService.State, toState: IRPCService.State) {
                LogUtil.i("Auth.AuthBindService", "RpcService.onStateChanged fromState: $fromState, toState: $toState")
                mainHandler.post {
                    // The state is converted inside the post, so subscribers receive the
                    // ConnectStatusEvent on the main thread.
                    Sly.postMessage(ConnectStatusEvent(toConnectStatus(toState)))
                }
            }

            override fun onConnectionChanged(connState: IRPCService.ConnectionState) {
                LogUtil.i("Auth.AuthBindService", "RpcService.onConnectionChanged connState: $connState")
            }

            override fun onTokenEvent(reqid: Long, result: Int, msg: String) {
                LogUtil.i("Auth.AuthBindService", "RpcService.onTokenEvent requestId: $reqid, eventId: $result, msg: $msg")
                // Any result other than 2003 is reported as a kickout to the callback stored under
                // IdGenerator.currentId(), not under reqid, and that id is also the uid passed to
                // onKickOut.
                when (result) {
                    // 事件 2003 时重新获取 OTP 令牌并刷新
                    2003 -> {
                        // Both result callbacks are null, so the outcome of this refresh reaches
                        // no AuthBindCallback.
                        rpcService.refreshToken(
                            Token.createOTPToken(getAccessOtpToken().toByteArray()), null, null
                        )
                    }
                    else -> {
                        mainHandler.post {
                            callbackMap[IdGenerator.currentId()]?.let {
                                LogUtil.i("Auth.AuthBindService", "RpcService.onTokenEvent call onKickOut")
                                it.onKickOut(IdGenerator.currentId(), result, msg)
                            } ?: run {
                                LogUtil.i("Auth.AuthBindService", "RpcService.onTokenEvent bindCallback ${IdGenerator.currentId()} is null")
                            }
                        }
                    }
                }
            }
        })
    }

    fun bindService(uid: Long, callback: AuthBindCallback) {
        LogUtil.i("Auth.AuthBindService", "bind service, uid: $uid")
        // The token is read from AuthCore on every bind, before any logout or login happens.
        val otpToken = Token.createOTPToken(getAccessOtpToken().toByteArray())
        // Stored before login, so a kickoff that arrives during login can already find it.
        callbackMap[uid] = callback
        // 如果已经登录需要先调登出
        if (rpcService.state == IRPCService.State.LOGED_IN) {
            rpcService.logout()
        }
        // The success lambda and the failure lambda both post to the main thread; a failure wraps
        // the Code in AuthServiceFailResult and passes a RuntimeException that carries its desc.
        rpcService.login(uid, otpToken,
                {
                    LogUtil.i("Auth.AuthBindService", "bind onSuccess")
                    mainHandler.post {
                        callback.onBindSuccess(BindSuccessResult())
                    }
                },
                {
                    LogUtil.i("Auth.AuthBindService", "bind onFailed errorCode: $it")
                    mainHandler.post {
                        callback.onBindFail(AuthServiceFailResult(it), RuntimeException(it.desc))
                    }
                })

    }

    fun unbindService(callback: AuthUnbindCallback) {
        LogUtil.i("Auth.AuthBindService", "unbind service")
        if (::rpcService.isInitialized) {
            rpcService.logout()
        }
        // Clears callbacks for every uid, not only the one that was bound.
        callbackMap.clear()
        // unbind only call onSuccess
        callback.onSuccess("")
    }

    private fun getAccessOtpToken(): String {
        // A non-null token is decoded as UTF-8; a null token yields an empty string, which
        // bindService and the refresh still wrap into an OTP token.
        val otpToken: ByteArray? = AuthCore.getInstance().getAcrossBusinessAcessOtpToken("signap")
        otpToken?.let {
            return String(it, Charset.forName("utf-8"))
        }
        return ""
    }

    /**
     * Reads value and desc once, at construction; equals and hashCode use only the wrapped Code,
     * so two results are equal exactly when their Code objects are equal.
     */
    class AuthServiceFailResult(val serviceFailResult: Code) {

        private val errorValue = serviceFailResult.value
        private val errorValueCopy = serviceFailResult.value
        private val errorDesc = serviceFailResult.desc

        fun getDesc(): String {
            return errorDesc
        }

        fun getValue(): Int {
            return errorValue
        }

        /**
         * Reads the Code on each call, while getValue and getValueCopy return the values captured
         * at construction.
         */
        fun getCodeValue(): Int {
            return serviceFailResult.value
        }

        fun getValueCopy(): Int {
            return errorValueCopy
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AuthServiceFailResult) return false

            if (serviceFailResult != other.serviceFailResult) return false

            return true
        }

        override fun hashCode(): Int {
            return serviceFailResult.hashCode()
        }

        override fun toString(): String {
            return "AuthServiceFailResult(serviceFailResult=$serviceFailResult)"
        }
    }

    class BindSuccessResult

    interface AuthBindCallback {
        /**
         * 绑定成功回调
         */
        fun onBindSuccess(result: BindSuccessResult)

        /**
         * 绑定失败回调
         */
        fun onBindFail(failResult: AuthServiceFailResult, error: Exception?)

        /**
         * 踢下线回调
         */
        fun onKickOut(uid: Long, event: Int, msg: String)
    }

    interface AuthUnbindCallback {

        fun onSuccess(msg: String)
    }

    class ConnectStatusEvent(val status: ConnectStatus) : SlyMessage

    /**
     * INIT to BINDED run from 0 to 3 in connection order, and UNKNOWN uses -1 to stay outside that
     * range.
     */
    enum class ConnectStatus(private val status: Int) {
        INIT(0),
        CONNECTING(1),
        CONNECTED(2),
        BINDED(3),
        UNKNOWN(-1);

        fun getStatus(): Int {
            return status
        }
    }
}
