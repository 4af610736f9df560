/*
 * Sly is a static facade over SlyBridge. post hands a message to dispatch, subscribe and
 * unsubscribe bind or release an observer's annotated handlers, and setInterceptor installs the
 * single subscribe veto. The alias functions below forward to these four calls unchanged.
 */
package tv.athena.core.sly

/**
 * 入口类
 */

class Sly {
    /**
     * 消息订阅拦截器,拦截返回true,订阅无效；拦截false继续订阅事件
     */
    interface SubscribeInterceptor {
        fun interceptor(observer: Any): Boolean
    }

    companion object {
        fun post(message: SlyMessage) {
            SlyBridge.dispatch(message)
        }

        fun subscribe(observer: Any): Boolean {
            return SlyBridge.subscribe(observer)
        }

        /**
         * Assignment replaces any interceptor set before, including one set through
         * addSubscribeInterceptor.
         */
        fun setInterceptor(interceptor: SubscribeInterceptor) {
            SlyBridge.interceptor = interceptor
        }

        fun unsubscribe(observer: Any): Boolean {
            return SlyBridge.unsubscribe(observer)
        }

        // The other names callers use for the same calls.
        val instance get() = this
        fun postMessage(message: SlyMessage) = post(message)
        fun send(message: SlyMessage) = post(message)
        fun register(observer: Any) = subscribe(observer)
        fun registerMessage(observer: Any) = subscribe(observer)
        fun unregister(observer: Any) = unsubscribe(observer)
        fun unRegister(observer: Any) = unsubscribe(observer)
        fun unSubscribe(observer: Any) = unsubscribe(observer)
        fun unRegisterMessage(observer: Any) = unsubscribe(observer)
        fun addSubscribeInterceptor(interceptor: SubscribeInterceptor) = setInterceptor(interceptor)
    }
}
