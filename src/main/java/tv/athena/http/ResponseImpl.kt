/*
 * Holds the status code, headers and body of one response and converts the body on request.
 * getResult chooses by the declared response type: a String type gets the body text, an
 * InputStream type gets the raw byte stream, and any other type, including parameterized ones, is
 * parsed with Gson. Any exception during conversion yields null. The body text is read once and
 * then cached.
 */
package tv.athena.http

import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Type
import okhttp3.ResponseBody
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.util.GsonUtils

class ResponseImpl<T>(private val responseType: Type) : IResponse<T> {
    private var request: IRequest<T>? = null
    private val headers = mutableMapOf<String, String>()
    /**
     * The default is -1, and getStatusCode also reports -1 when the code has been set to null.
     */
    private var code: Int? = -1
    private var response: ResponseBody? = null
    private var bodyString: String? = null
    private var bodyLoaded: Boolean = false

    override fun getRequest(): IRequest<T>? = request

    fun headers(): MutableMap<String, String> = headers

    override fun getHeader(key: String): String? = headers[key]

    override fun getHeaders(): MutableMap<String, String> = headers

    override fun getStatusCode(): Int = code ?: -1

    /**
     * 需要根据返回的类型确认返回结果的值
     */
    override fun getResult(): T? {
        return try {
            if (responseType is Class<*>) {
                if (String::class.java.isAssignableFrom(responseType)) {
                    // Reading the text consumes the body, so a later byteStream on the same
                    // response would find it already read.
                    readBodyString() as? T
                } else if (InputStream::class.java.isAssignableFrom(responseType)) {
                    response?.byteStream() as? T
                } else {
                    GsonUtils.fromJson(
                        readBodyString() ?: throw NullPointerException(), responseType
                    )
                }
            } else {
                GsonUtils.fromJson(readBodyString() ?: throw NullPointerException(), responseType)
            }
        } catch (e: Exception) {
            null
        }
    }

    @Throws(IOException::class)
    fun readBodyString(): String? {
        // After the first read, bodyLoaded stays true, so the body is never read again, even when
        // that read returned null or an empty string.
        if (!bodyLoaded && (bodyString.isNullOrEmpty())) {
            bodyString = response?.string()
            bodyLoaded = true
        }
        return bodyString
    }

    override fun toString(): String {
        return "ResponseImpl(mCode=$code, mHeaders=$headers)"
    }

    fun setRequest(request: IRequest<T>?) {
        this.request = request
    }

    fun code(): Int? = code

    fun setCode(code: Int?) {
        this.code = code
    }

    fun setResponse(response: ResponseBody?) {
        this.response = response
    }
}
