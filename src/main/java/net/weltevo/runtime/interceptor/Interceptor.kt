package net.weltevo.runtime.interceptor

import android.content.Context

/**
 * route comes as a String, and the request itself comes as an InterceptUri.
 */
interface Interceptor {

    /**
     * Whether to intercept this Uri-Runtime Request
     * False means continue, true means block
     */
    fun doIntercept(context: Context, route : String, uri: InterceptUri) : Boolean

}
