/*
 * Collects the URL, query parameters and request details for one call. Most setters forward
 * directly to a RequestImpl, while the URL and query are kept here as strings until build. build
 * composes the final URL, sets it on the request and returns that same RequestImpl.
 */
package tv.athena.http

import android.util.Log
import java.net.URLEncoder

import tv.athena.http.api.IMultipartBody

class RequestBuilder<T> {

    private var baseUrl: String? = null
    private var url: String = ""
    private var request: RequestImpl<T> = RequestImpl()
    private val urlBuilder: StringBuilder = StringBuilder()
    private val queryBuilder: StringBuilder = StringBuilder()

    fun setUrl(url: String): RequestBuilder<T> {
        // Logs every URL that is set, at error level.
        Log.e("HttpService:", "builder   --url:${url}")
        this.url = url
        return this
    }

    fun setBaseUrl(baseUrl: String?) {
        this.baseUrl = baseUrl
    }

    fun addQueryParams(map: MutableMap<String, String>): RequestBuilder<T> {
        // map is used only for its side effect; parameters are appended in the map's iteration
        // order.
        map.entries.map {
            // Each pair ends with '&'. buildUrl drops the last one. Keys and values are
            // URL-encoded (UTF-8).
            queryBuilder.append("${URLEncoder.encode(it.key, "UTF-8")}=${URLEncoder.encode(it.value, "UTF-8")}&")
        }
        return this
    }

    fun addQueryParam(key: String, value: String): RequestBuilder<T> {
        queryBuilder.append("${URLEncoder.encode(key, "UTF-8")}=${URLEncoder.encode(value, "UTF-8")}&")
        return this
    }

    fun setBody(body: Any): RequestBuilder<T> {
        request.body = body
        return this
    }

    fun setMultipartBody(body: IMultipartBody): RequestBuilder<T> {
        request.addMultipartBody(body)
        return this
    }

    fun addHeader(key: String, value: String): RequestBuilder<T> {
        request.addHeader(key, value)
        return this
    }

    fun addHeaders(headers: MutableMap<String, String>): RequestBuilder<T> {
        request.addHeaders(headers)
        return this
    }

    fun setMultipartBodies(body: MutableList<out IMultipartBody>): RequestBuilder<T> {
        request.addMultipartBodies(body)
        return this
    }

    fun setMethod(method: String): RequestBuilder<T> {
        request.setMethod(method)
        return this
    }

    fun setMultipartType(multiPartType: String): RequestBuilder<T> {
        request.withMultiPartType(multiPartType)
        return this
    }

    fun addHttpParam(key: String, value: String): RequestBuilder<T> {
        request.addHttpParam(key, value)
        return this
    }

    fun addHttpParams(map: MutableMap<String, String>): RequestBuilder<T> {
        request.addHttpParams(map)
        return this
    }

    fun build(): RequestImpl<T> {
        this.request.setUrl(buildUrl())
        return this.request
    }

    /**
     * Appends into the shared urlBuilder and trims queryBuilder in place, so each call adds to
     * whatever earlier calls left; build calls it once.
     */
    fun buildUrl(): String {
        val builder = urlBuilder
        // A non-null baseUrl replaces url entirely, and url is then ignored.
        baseUrl?.let {
            builder.append(it)
        } ?: builder.append(url)
        if (queryBuilder.isNotEmpty()) {
            if (!builder.contains("?")) {
                builder.append("?")
            }
            builder.append(queryBuilder.deleteCharAt(queryBuilder.length - 1))
        }
        return builder.toString()
    }

}
