/*
 * Holds what one HTTP call needs, namely URL, method, headers, form params, raw body, multipart
 * parts and a progress listener, and hands itself to HttpManager to run. Most setters return this
 * so a request can be built by chaining, and the header and param maps are created only on their
 * first non-null addition. HttpManager reads the internal views while building the call and stores
 * the OkHttp call back into call, which cancel and isCanceled then use.
 */
package tv.athena.http

import java.lang.reflect.Type
import okhttp3.Call
import tv.athena.http.api.IMultipartBody
import tv.athena.http.api.IResponse
import tv.athena.http.api.IUpLoadRequest
import tv.athena.http.api.callback.ICallback
import tv.athena.http.api.callback.IProgressListener

class RequestImpl<T> : IUpLoadRequest<T> {

    /**
     * 返回参数要解析的类型  responseType
     */
    lateinit var responseType: Type
    private var urlValue: String = ""
    /**
     * Stays GET unless setMethod is called.
     */
    private var methodValue: String = "GET"
    /**
     * Set by HttpManager only once every request interceptor lets the request through; startTime
     * records that moment.
     */
    var executed: Boolean = false
    var startTime: Long = 0
    /**
     * Null until the first header is added; LinkedHashMap keeps insertion order, and a repeated
     * name replaces the earlier value.
     */
    private var headerMap: MutableMap<String, String>? = null

    override fun getHeader(name: String): String? {
        return headerMap?.get(name)
    }

    override fun getHeaders(): Map<String, String>? = headerMap


    private var params: MutableMap<String, String>? = null
    /**
     * Any type is accepted; HttpManager chooses the media type from its runtime type.
     */
    private var requestBody: Any? = null

    /**
     * multipart 文件上传相关
     */
    var multipartBodies: MutableList<IMultipartBody>? = null
    var multiPartType: String? = null
        private set

    /**
     * Null until HttpManager builds the call.
     */
    var call: Call? = null

    private var listener: IProgressListener? = null

    /**
     * Read-only views for HttpManager; requestUrl and httpMethod read through getUrl and
     * getMethod.
     */
    internal val paramMap: Map<String, String>? get() = params

    internal val requestUrl: String get() = url
    internal val httpMethod: String get() = method

    internal val progressListener: IProgressListener? get() = listener
    internal var body: Any?
        get() = requestBody
        set(value) {
            requestBody = value
        }

    /**
     * Reports false before any call has been built.
     */
    override fun isCanceled(): Boolean = call?.isCanceled() ?: false

    /**
     * Returns false when no call exists yet, because there is nothing to cancel; a later enqueue
     * still runs.
     */
    override fun cancel(): Boolean {
        call?.cancel()
        return call?.isCanceled() ?: false
    }

    override fun toString(): String =
            "RequestImpl(mUrl='$urlValue', mMethod='$methodValue', mHeaders=$headerMap, " +
                    "mParams=$params, mIsExecuted=$executed, " +
                    " mMultiPartType=$multiPartType)"

    /**
     * A null value is dropped without creating the map, so getHeader for that name stays null.
     */
    override fun addHeader(name: String, value: String?): RequestImpl<T> {
        value?.run {
            ensureHeaders()
            headerMap?.put(name, value)
        }
        return this
    }

    /**
     * Parts accumulate in insertion order; once any exists, HttpManager sends a multipart body and
     * ignores the raw body.
     */
    fun addMultipartBody(args: IMultipartBody): RequestImpl<T> {
        if (multipartBodies == null) {
            multipartBodies = ArrayList()
        }
        multipartBodies?.add(args)
        return this
    }

    fun withMultiPartType(multiPartType: String): RequestImpl<T> {
        this.multiPartType = multiPartType
        return this
    }

    override fun addHttpParam(name: String, value: String?): RequestImpl<T> {
        value?.run {
            ensureParams()
            params?.put(name, value)
        }
        return this
    }

    /**
     * putAll overwrites names that are already present with the new values.
     */
    override fun addHeaders(headers: Map<String, String>?): RequestImpl<T> {
        headers?.run {
            ensureHeaders()
            headerMap?.putAll(headers)
        }
        return this
    }

    private fun ensureHeaders() {
        if (headerMap == null) {
            headerMap = LinkedHashMap()
        }
    }

    /**
     * Inside run, this is the passed map, so the qualified this@RequestImpl is needed to reach the
     * field of the same name.
     */
    override fun addHttpParams(params: Map<String, String>?): RequestImpl<T> {
        params?.run {
            ensureParams()
            this@RequestImpl.params?.putAll(params)
        }
        return this
    }

    fun addMultipartBodies(args: List<IMultipartBody>): RequestImpl<T> {
        if (multipartBodies == null) {
            multipartBodies = ArrayList()
        }
        multipartBodies?.addAll(args)
        return this
    }

    private fun ensureParams() {
        if (params == null) {
            params = LinkedHashMap()
        }
    }

    /**
     * Each call builds a new OkHttp call and overwrites call, so only the latest one can be
     * cancelled.
     */
    override fun enqueue(callback: ICallback<T>) {
        HttpManager.enqueue(this, callback)
    }

    /**
     * Blocks until done; null means a request interceptor stopped the request or execution threw.
     */
    override fun execute(): IResponse<T>? {
       return HttpManager.executeRequest(this)
    }

    override fun getHttpParam(name: String): String? {
        return params?.get(name)
    }

    /**
     * Returns the map itself, so changes made through it alter what is sent.
     */
    override fun getHttpParams(): MutableMap<String, String>? {
        return params
    }

    override fun getMethod(): String {
        return methodValue
    }

    override fun getUrl(): String {
        return urlValue
    }

    override fun setBody(o: Any) {
        requestBody = o
    }

    override fun setMethod(method: String): RequestImpl<T> {
        methodValue = method
        return this
    }

    override fun setProgressListener(progressListener: IProgressListener): RequestImpl<T> {
        listener = progressListener
        return this
    }

    override fun setUrl(url: String): RequestImpl<T> {
        urlValue = url
        return this
    }



}
