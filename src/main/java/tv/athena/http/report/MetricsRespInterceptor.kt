package tv.athena.http.report

import com.yy.hiidostatis.api.HiidoSDK
import java.io.IOException
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.IResponseInterceptor

/**
 * Reports each request's outcome to the statistics SDK under [sCode]: the URL without its query,
 * the time taken and the status code (-1 when the request failed).
 */
class MetricsRespInterceptor(private val sCode: Int) : IResponseInterceptor {
    override fun intercept(request: IRequest<*>, response: IResponse<*>?, costTime: Long, e: IOException?) {
        val uri = request.url.substringBefore('?')
        HiidoSDK.instance().reportReturnCode(sCode, uri, costTime, (response?.statusCode ?: -1).toString())
    }
}
