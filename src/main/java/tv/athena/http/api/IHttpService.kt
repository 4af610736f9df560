package tv.athena.http.api

import java.util.concurrent.TimeUnit
import javax.net.ssl.HostnameVerifier

/**
 * The HTTP service: builds requests by hand ([buildRequest]) or from an annotated interface
 * ([create], see the annotations package), after its settings are applied through [config].
 */
interface IHttpService {
    fun <T> buildRequest(resultType: Class<T>): IRequest<T>

    fun <T> create(service: Class<T>): T

    fun config(): IHttpConfig

    interface IHttpConfig {
        fun putBaseUrlMapping(key: String, url: String): IHttpConfig
        fun useLog(useLog: Boolean): IHttpConfig
        fun addResponseInterceptor(vararg interceptor: IResponseInterceptor): IHttpConfig
        fun addRequestInterceptor(vararg requestInterceptor: IRequestInterceptor): IHttpConfig
        fun hostnameVerifier(hostnameVerifier: HostnameVerifier): IHttpConfig
        fun addRequestAdapterFactory(requestAdapterFactory: RequestAdapter.Factory): IHttpConfig
        fun dns(dns: IDns): IHttpConfig
        fun setCacheMaxAge(maxAge: Long): IHttpConfig
        fun readTimeout(timeout: Long, unit: TimeUnit): IHttpConfig
        fun writeTimeout(timeout: Long, unit: TimeUnit): IHttpConfig
        fun setConnectTimeout(connTimeOut: Long, unit: TimeUnit): IHttpConfig
        fun reportMatrixReturnCode(sCode: Int): IHttpConfig
        fun setCurrentRetryCount(retryCount: Int): IHttpConfig
        fun useCache(useCache: Boolean): IHttpConfig
        fun convertToHttps(convertToHttps: Boolean): IHttpConfig
        fun apply(): IHttpService

        /** Read and write timeouts of the client, in ms. */
        fun create(timeout: Long): IHttpConfig =
            readTimeout(timeout, TimeUnit.MILLISECONDS).writeTimeout(timeout, TimeUnit.MILLISECONDS)
    }
}
