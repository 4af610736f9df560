package tv.athena.http.api

import java.io.IOException

/**
 * Sees the outcome of each request: the response (null when it failed with [e]) and the time it
 * took in ms.
 */
interface IResponseInterceptor {
    fun intercept(request: IRequest<*>, response: IResponse<*>?, costTime: Long, e: IOException?)
}
