/*
 * Declares a dispatcher: a route string plus a handler that receives the request and a Context.
 */
package net.weltevo.runtime.dispatcher

import android.content.Context
import androidx.annotation.Keep
import net.weltevo.runtime.UriRequest

/**
 * 分发器的基类
 */
@Keep
interface BaseDispatcher {

    fun route(): String

    fun dispatch(request: UriRequest, context: Context)
}
