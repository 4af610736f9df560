/*
 * Sends HTTP requests described by RequestImpl through one shared OkHttpClient, either
 * asynchronously with a callback or blocking on the caller's thread. setHttpService must run
 * first: it stores the service whose timeouts, interceptors, cache and log settings initClient
 * turns into the client, and both lateinit fields stay unset until then. A request first passes
 * the service's request interceptors, then buildCall turns its URL, headers, method and body into
 * an OkHttp call. Each finished call is wrapped in a ResponseImpl and reported to the service's
 * response interceptors with the elapsed time before the caller sees it.
 */
package tv.athena.http

import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import okio.ByteString
import org.json.JSONArray
import org.json.JSONObject
import tv.athena.http.api.IResponse
import tv.athena.http.api.callback.ICallback
import tv.athena.http.exception.HttpException
import tv.athena.util.AppContextHolder
import tv.athena.util.FileHelper
import log.LogUtil

object HttpManager {
    private val TAG = "HttpManager"

    private lateinit var httpService: HttpServiceImpl

    fun getTag():String{
        return TAG
    }

    /**
     * Default content types, used by buildRequestBody only when the request carries no
     * Content-Type header.
     */
    private val TEXT_PLAIN = MediaType.parse("text/plain; charset=utf-8")
    private val STREAM = MediaType.parse("application/octet-stream")
    private val JSON = MediaType.parse("application/json; charset=utf-8")
    /**
     * 单例OKhttpClient
     */
    private lateinit var okHttpClient: OkHttpClient

    /**
     * Wraps an OkHttp response in a ResponseImpl typed by the request's responseType; a null
     * response yields a ResponseImpl with nothing set, which still reaches the response
     * interceptors. Interceptors run here for every status, so they also see 4xx and 5xx replies.
     */
    private fun <T> buildResponse(request: RequestImpl<T>, response: Response?): ResponseImpl<T> {
        val responseImpl: ResponseImpl<T> = ResponseImpl(request.responseType)

        response?.let {
            responseImpl.setCode(it.code())
            responseImpl.setResponse(it.body())
            responseImpl.setRequest(request)
            // Only the first value of each header name is kept, so a header repeated in the reply,
            // such as Set-Cookie, shrinks to one entry.
            it.headers()?.toMultimap()?.forEach { entry ->
                responseImpl.headers()[entry.key] = entry.value[0]
            }
        }
        notifyInterceptors(request, responseImpl, null)
        return responseImpl
    }

    /**
     * Must be called before any request; calling it again rebuilds the client, while calls already
     * built keep the client they were made from.
     */
    fun setHttpService(service: HttpServiceImpl) {
        httpService = service
        initClient()
    }

    /**
     * The shown callers pass either a response or an exception, never both; the elapsed time is
     * measured from the startTime set in runRequestInterceptors.
     */
    private fun <T> notifyInterceptors(request: RequestImpl<T>, response: ResponseImpl<*>?, e: IOException?) {
        for (interceptor in httpService.responseInterceptors) {
            interceptor.intercept(request, response, System.currentTimeMillis() - request.startTime, e)
        }
    }

    fun <T> enqueue(request: RequestImpl<T>, callback: ICallback<T>) {
        //包含所有requestInterceptor都拦截的情况
        if (!runRequestInterceptors(request)) {
            callback.onFailure(request, HttpException(-1, "requestInterceptors make this request stop "))
            return
        }
        // Stored on the request so RequestImpl.cancel and isCanceled can reach the call.
        request.call = buildCall(request)
        request.call?.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                notifyInterceptors(request, null, e)
                callback.onFailure(request, e)
            }

            override fun onResponse(call: Call, response: Response) {
                val responseImpl = buildResponse(request, response)

                // Any status outside 200..299 becomes a failure: a 304 reply, for example, reaches
                // onFailure as HttpException(304, message) even though the response interceptors
                // already received its ResponseImpl.
                val successRange = 200..299
                if (responseImpl.statusCode in successRange) {
                    callback.onResponse(responseImpl)
                } else {
                    callback.onFailure(request, HttpException(response.code(), response.message()))
                }
            }
        })
    }

    /**
     * The media type comes from the request's Content-Type header when present, otherwise from the
     * body's runtime type.
     */
    private fun <T> buildRequestBody(request: RequestImpl<T>): RequestBody {
        val requestBody = request.body
        val contentType: MediaType? =
                if (request.getHeader("Content-Type") != null) {
                    MediaType.parse(request.getHeader("Content-Type")!!)
                } else {
                    null
                }
        return when (requestBody) {
            is String -> when {
                // A string that parses as a JSON object or array goes out as JSON, so "[1,2]" is
                // sent as application/json while "hello" is sent as text/plain.
                isJson2(requestBody) -> RequestBody.create(contentType ?: JSON, requestBody.toString())
                else -> RequestBody.create(contentType ?: TEXT_PLAIN, requestBody)
            }
            is ByteString -> {
                // a byte string.
                RequestBody.create(contentType ?: STREAM, requestBody)

            }
            is File -> {
                RequestBody.create(contentType ?: STREAM, requestBody)
            }
            is ByteArray -> {
                // a byte string.
                RequestBody.create(contentType ?: STREAM, requestBody)

            }
            is JSONObject,
            is JSONArray -> RequestBody.create(contentType ?: JSON, requestBody.toString())
            is RequestBody -> requestBody
            else -> {
                // Any other object is sent as its toString text with only the header's media type,
                // which is null when no Content-Type header was added.
                RequestBody.create(contentType, requestBody.toString())

            }
        }
    }

    /**
     * Headers are added rather than set, so each map entry becomes its own header line.
     */
    private fun <T> buildCall(request: RequestImpl<T>): Call {
        val client = okHttpClient
        val builder = Request.Builder()
        builder.url(request.requestUrl)
        request.headers?.forEach {
            builder.addHeader(it.key, it.value)
        }
        // The method string is passed unchecked to OkHttp, whose builder throws for a GET or HEAD
        // with a body and for a POST or PUT without one.
        builder.method(request.httpMethod, buildBody(request))
        return client.newCall(builder.build())
    }

    /**
     * 执行RequestInterceptor
     * @param request
     * @return 请求是否继续
     */
    private fun <T> runRequestInterceptors(request: RequestImpl<T>): Boolean {
        // The first interceptor returning false ends the loop, so later interceptors never see the
        // request and executed and startTime stay unchanged.
        for (interceptor in httpService.requestInterceptors) {
            if (!interceptor.intercept(request)) return false
        }
        request.executed = true
        request.startTime = System.currentTimeMillis()
        return true
    }

    /**
     * 判断字符串是否为 JSON 对象或 JSON 数组
     */
    private fun isJson2(str: String): Boolean {

        // An object is tried first and an array only if that fails; any parse exception counts as
        // not JSON.
        var result: Boolean
        try {

            JSONObject(str)
            result = true
        } catch (e: Exception) {

            result = false
        }

        if (!result) {
            try {
                JSONArray(str)
                result = true
            } catch (ex: Exception) {
                result = false
            }
        }
        return result
    }

    /**
     * 创建 RequestBody
     */
    private fun <T> buildFormBody(request: RequestImpl<T>): RequestBody {
        val builder = FormBody.Builder()
        request.paramMap?.forEach {
            builder.add(it.key, it.value)
        }
        return builder.build()
    }

    /**
     * One body source is chosen by priority: multipart parts, then form params, then the raw body,
     * so a request with both params and a body sends only the form fields. With none set the
     * result is null, as a GET needs.
     */
    private fun <T> buildBody(request: RequestImpl<T>): RequestBody? {
        val rawBody = when {
            request.multipartBodies != null -> buildMultipartBody(request)
            request.paramMap != null -> buildFormBody(request)
            request.body != null -> buildRequestBody(request)
            else -> null
        }
        val listener = request.progressListener
        // A progress listener wraps whichever body was built in ProgressRequestBody.
        return if (listener != null && rawBody != null) {
            ProgressRequestBody(rawBody, listener)
        } else {
            rawBody
        }
    }

    /**
     * Application interceptors run in the order added here: base URL redirect, retry, cache
     * control, then logging.
     */
    private fun initClient() {
        // The connect, read and write timeouts are all taken in milliseconds.
        val builder = OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .followRedirects(true)
                .connectTimeout(httpService.connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(httpService.readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(httpService.writeTimeout, TimeUnit.MILLISECONDS)
                .addInterceptor(HttpInterceptors.BaseUrlRedirect)
        httpService.dns?.let {
            builder.dns(HttpInterceptors.DnsWrapper(it))
        }
        if (httpService.retryCount > 0) {
            builder.addInterceptor(HttpInterceptors.RetryInterceptor(httpService.retryCount))
        }

        // The cache holds up to 10 * 1024 * 1024 bytes (10 MiB) in a network folder under the app
        // cache path, with cacheMaxAge applied on both the network and application side.
        if (httpService.useCache) {
            builder.cache(
                    Cache(
                            File(FileHelper.getCachePath(AppContextHolder.getContext()).toString(), "network"),
                            10 * 1024 * 1024L
                    )
            )
                    .addNetworkInterceptor(
                            HttpInterceptors.CacheInterceptor(
                                    httpService.cacheMaxAge
                            )
                    )
                    .addInterceptor(
                            HttpInterceptors.CacheControlInterceptor(
                                    httpService.cacheMaxAge
                            )
                    )
        }
        if (httpService.useLog) {
            val logging = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
                override fun log(message: String) {
                    LogUtil.LogFacade.debug("HttpLog", " " + message)
                }
            })
            // BASIC logs only the request and response lines, not headers or bodies.
            logging.level = HttpLoggingInterceptor.Level.BASIC
            builder.addInterceptor(logging)
        }

        httpService.hostnameVerifier?.let {
            builder.hostnameVerifier(it)
        }

        okHttpClient = builder.build()
    }

    /**
     * 上传文件处理
     * 如果同时上传了文件，那么提交的内容就不再是 application/x-www-form-urlencoded 而是 multipart/form-data
     */
    private fun <T> buildMultipartBody(request: RequestImpl<T>): MultipartBody {
        val builder = MultipartBody.Builder()
        // A multiPartType that parses to a media type becomes the multipart type; otherwise the
        // builder keeps its default, multipart/mixed.
        MediaType.parse(request.multiPartType)?.let { builder.setType(it) }
        request.multipartBodies?.forEach {
            builder.addFormDataPart(
                    it.name,
                    it.fileName,
                    RequestBody.create(MediaType.parse(it.mimeType), it.file)
            )
        }

        // Form params travel here as extra text parts, because buildBody skips buildFormBody
        // whenever multipart parts exist.
        request.paramMap?.forEach {
            builder.addFormDataPart(it.key, it.value)
        }

        return builder.build()
    }

    /**
     * Blocks the calling thread. Returns null when a request interceptor stops the request or when
     * execution throws, as the exception is only logged; otherwise returns the response for any
     * status, without the 2xx check that enqueue applies.
     */
    fun <T> executeRequest(request: RequestImpl<T>): IResponse<T>? {
        if(runRequestInterceptors(request)){
            request.call = buildCall(request)
            var response: ResponseImpl<T>? = null
            try {
                response = buildResponse(request, request.call?.execute())
            } catch (e: Exception) {
                LogUtil.LogFacade.errorWithCause(TAG, "execute onResponse()->  :HTTP ERROR  ", e)
            }
            return response
        }
        return null
    }

}
