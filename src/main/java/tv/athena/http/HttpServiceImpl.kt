/*
 * Turns annotated service interfaces into dynamic proxies that build and adapt HTTP requests, and
 * holds the shared settings those requests use. Each proxied call parses the method's annotations,
 * then each parameter's annotations, into a fresh RequestBuilder. It then builds a RequestImpl,
 * sets its response type from the method's generic return type, and hands the request to the first
 * adapter factory that accepts that return type. HttpConfigImpl writes straight into this
 * instance's fields and lists, so its changes are visible at once; apply also registers the
 * instance with HttpManager.
 */
package tv.athena.http

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.lang.reflect.Type
import java.util.Collections
import java.util.concurrent.TimeUnit

import javax.net.ssl.HostnameVerifier

import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.AxisLifecycle
import tv.athena.http.api.IDns
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.IRequestInterceptor
import tv.athena.http.api.IResponseInterceptor
import tv.athena.http.api.RequestAdapter
import tv.athena.http.report.MetricsRespInterceptor
import tv.athena.util.ClazzTypeUtils

@ServiceRegister(serviceInterface = IHttpService::class)
class HttpServiceImpl : IHttpService, AxisLifecycle {
    /**
     * Of these settings, the code here reads only baseUrlMapping and convertToHttps, which it
     * passes to annotation parsing for every proxied call.
     */
    var retryCount = 0
    var useLog: Boolean = false
    var convertToHttps: Boolean = false
    var dns: IDns? = null
    var hostnameVerifier: HostnameVerifier? = null
    var cacheMaxAge: Long = 0
    var baseUrlMapping: MutableMap<String, String>? = null
    var useCache: Boolean = false
    /**
     * Each add or get on these lists is synchronized on the list itself; findRequestAdapter walks
     * the factory list by index.
     */
    val requestAdapterFactories: MutableList<RequestAdapter.Factory> = Collections.synchronizedList(mutableListOf())
    val requestInterceptors: MutableList<IRequestInterceptor> = Collections.synchronizedList(mutableListOf())
    val responseInterceptors: MutableList<IResponseInterceptor> = Collections.synchronizedList(mutableListOf())
    /**
     * Connect, read and write timeouts are kept in milliseconds (10 * 1000 = 10 s).
     */
    var connectTimeout = 10 * 1000L
    var readTimeout = 10 * 1000L
    var writeTimeout = 10 * 1000L

    /**
     * Factories are consulted in list order, so these three defaults come before any factory added
     * later through addRequestAdapterFactory.
     */
    init {
        requestAdapterFactories.add(DefaultRequestAdapterFactory())
        requestAdapterFactories.add(CoroutineCallAdapterFactory.create())
        requestAdapterFactories.add(RxJavaCallAdapterFactory())
    }

    /**
     * Gives an empty RequestImpl whose only preset value is the response type; the caller fills in
     * everything else.
     */
    override fun <T> buildRequest(resultType: Class<T>): IRequest<T> {
        val request: RequestImpl<T> = RequestImpl()
        request.responseType = resultType
        return request
    }

    override fun <T> create(service: Class<T>): T {
        ClazzTypeUtils.validateServiceInterface(service)
        return Proxy.newProxyInstance(
            service.classLoader,
            arrayOf(service),
            object : InvocationHandler {
                override fun invoke(proxy: Any, method: Method, args: Array<out Any>?): Any {
                    // Methods declared on Any, such as equals, hashCode and toString, run on the
                    // handler object rather than going through request parsing, so they never
                    // issue a request.
                    if (method.declaringClass == Any::class.java) {
                        return method.invoke(this, *args.orEmpty())
                    }
                    return executeMethod(method, args)
                }
            }) as T
    }

    private fun executeMethod(method: Method, args: Array<out Any>?): Any {
        val annotations = method.annotations
        val parameterAnnotationsArray = method.parameterAnnotations
        val genericParameterTypes = method.genericParameterTypes
        // A new builder per invocation means no URL, query or header state carries over between
        // calls.
        val handler: RequestBuilder<Any> = RequestBuilder()
        for (annotation in annotations) {
            RequestParser.parserHolder.parseAnnotation(
                handler,
                annotation,
                baseUrlMapping,
                convertToHttps
            )
        }
        val parameterCount = parameterAnnotationsArray.size
        for (i in 0 until parameterCount) {
            // The proxy passes null args only for methods with no parameters, and then
            // parameterCount is zero as well.
            args?.let {
                RequestParser.parserHolder.parseParameter(
                    handler,
                    parameterAnnotationsArray[i],
                    genericParameterTypes[i],
                    it[i]
                )
            }
        }
        val genericReturnType = method.genericReturnType
        val request = handler.build()

        // The request's response type is derived from the return type, but the adapter below is
        // chosen on the full return type.
        val subType = ClazzTypeUtils.getCallResponseType(genericReturnType)
        request.responseType = subType
        val requestAdapter = getRequestAdapter<Any, Any>(genericReturnType, annotations)
        return requestAdapter.adapt(request)
    }

    fun <R, T> findRequestAdapter(
        skipPast: RequestAdapter.Factory?,
        returnType: Type,
        annotations: Array<Annotation>
    ): RequestAdapter<R, T> {
        // When skipPast is null or absent, indexOf returns -1 and the search starts at 0; when
        // skipPast is at index 1, it starts at 2, so a factory can delegate to the ones after it.
        val start = requestAdapterFactories.indexOf(skipPast) + 1
        for (i in start until requestAdapterFactories.size) {
            val adapter = requestAdapterFactories[i].get<R, T>(returnType, annotations, this)
            if (null != adapter) return adapter
        }
        // Reached when every factory from start onward returns null for this return type.
        throw IllegalArgumentException("Could not find request adapter ")
    }

    fun <R, T> getRequestAdapter(returnType: Type, annotations: Array<Annotation>): RequestAdapter<R, T> {
        return findRequestAdapter(null, returnType, annotations)
    }

    /**
     * Each call returns a new HttpConfigImpl, but all of them write into this same service.
     */
    override fun config(): IHttpService.IHttpConfig {
        return HttpConfigImpl(this)
    }

    class HttpConfigImpl(var service: HttpServiceImpl) : IHttpService.IHttpConfig {
        override fun putBaseUrlMapping(key: String, url: String): HttpConfigImpl {
            if (service.baseUrlMapping == null) {
                // Created on first use as a synchronized LinkedHashMap, so mappings keep their
                // insertion order; a repeated key replaces its earlier URL.
                service.baseUrlMapping = Collections.synchronizedMap(LinkedHashMap())
            }
            service.baseUrlMapping?.put(key, url)
            return this
        }

        override fun useLog(useLog: Boolean): HttpConfigImpl {
            service.useLog = useLog
            return this
        }

        override fun addResponseInterceptor(vararg interceptor: IResponseInterceptor): HttpConfigImpl {
            service.responseInterceptors.addAll(interceptor)
            return this
        }

        override fun hostnameVerifier(hostnameVerifier: HostnameVerifier): HttpConfigImpl {
            service.hostnameVerifier = hostnameVerifier
            return this
        }

        override fun addRequestAdapterFactory(requestAdapterFactory: RequestAdapter.Factory): HttpConfigImpl {
            service.requestAdapterFactories.add(requestAdapterFactory)
            return this
        }

        override fun dns(dns: IDns): HttpConfigImpl {
            service.dns = dns
            return this
        }

        override fun setCacheMaxAge(maxAge: Long): HttpConfigImpl {
            service.cacheMaxAge = maxAge
            return this
        }

        override fun readTimeout(timeout: Long, unit: TimeUnit): HttpConfigImpl {
            // Stored in milliseconds, for example readTimeout(5, TimeUnit.SECONDS) stores 5000.
            service.readTimeout = unit.toMillis(timeout)
            return this
        }

        override fun reportMatrixReturnCode(sCode: Int): HttpConfigImpl {
            // Each call adds another MetricsRespInterceptor, so calling it twice leaves two in the
            // list.
            service.responseInterceptors.add(MetricsRespInterceptor(sCode))
            return this
        }

        override fun writeTimeout(timeout: Long, unit: TimeUnit): HttpConfigImpl {
            service.writeTimeout = unit.toMillis(timeout)
            return this
        }

        override fun setCurrentRetryCount(retryCount: Int): HttpConfigImpl {
            service.retryCount = retryCount
            return this
        }

        override fun setConnectTimeout(connTimeOut: Long, unit: TimeUnit): IHttpService.IHttpConfig {
            service.connectTimeout = unit.toMillis(connTimeOut)
            return this
        }

        override fun useCache(useCache: Boolean): HttpConfigImpl {
            service.useCache = useCache
            return this
        }

        override fun convertToHttps(convertToHttps: Boolean): HttpConfigImpl {
            service.convertToHttps = convertToHttps
            return this
        }

        override fun addRequestInterceptor(vararg requestInterceptor: IRequestInterceptor): HttpConfigImpl {
            service.requestInterceptors.addAll(requestInterceptor)
            return this
        }

        override fun apply(): IHttpService {
            // Registering is the one step the setters above do not already perform.
            HttpManager.setHttpService(service)
            return service
        }
    }

    override fun init() {}

    override fun unInit() {}
}
