package tv.athena.http.api

/** Sees each request before it is sent; false stops it. */
interface IRequestInterceptor {
    fun intercept(iRequest: IRequest<*>): Boolean
}
