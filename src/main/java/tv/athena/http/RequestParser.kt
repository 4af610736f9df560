/*
 * Turns one service-interface method into a request. parseAnnotation applies each method
 * annotation: HTTP verb and URL, base-URL key, fixed headers and multipart type. parseParameter
 * applies each argument according to its parameter annotations. The shared parserHolder keeps no
 * state. When convertToHttps is set, URLs from verb annotations and base-URL mappings are
 * rewritten from http to https; URLs passed as @Url arguments are not.
 */
package tv.athena.http

import java.lang.reflect.Type
import tv.athena.http.api.IMultipartBody
import tv.athena.http.api.annotations.BaseUrl
import tv.athena.http.api.annotations.Body
import tv.athena.http.api.annotations.DELETE
import tv.athena.http.api.annotations.GET
import tv.athena.http.api.annotations.Header
import tv.athena.http.api.annotations.HeaderMap
import tv.athena.http.api.annotations.Headers
import tv.athena.http.api.annotations.Multipart
import tv.athena.http.api.annotations.MultipartType
import tv.athena.http.api.annotations.POST
import tv.athena.http.api.annotations.PUT
import tv.athena.http.api.annotations.Param
import tv.athena.http.api.annotations.ParamMap
import tv.athena.http.api.annotations.Query
import tv.athena.http.api.annotations.QueryMap
import tv.athena.http.api.annotations.Url

/**
 * Reads a service interface method's annotations and arguments into a request builder.
 */
class RequestParser {
    companion object {
        val parserHolder = RequestParser()
    }

    fun parseAnnotation(
        builder: RequestBuilder<Any>,
        annotation: Annotation,
        baseUrlMapping: Map<String, String>?,
        convertToHttps: Boolean
    ) {
        // A @BaseUrl key that is missing from the mapping, or a null mapping, sets a null base
        // URL; annotations not listed here are ignored.
        when (annotation) {
            is GET -> method(builder, "GET", annotation.value, convertToHttps)
            is POST -> method(builder, "POST", annotation.value, convertToHttps)
            is PUT -> method(builder, "PUT", annotation.value, convertToHttps)
            is DELETE -> method(builder, "DELETE", annotation.value, convertToHttps)
            is BaseUrl -> builder.setBaseUrl(baseUrlMapping?.get(annotation.value)?.let { https(it, convertToHttps) })
            is Headers -> annotation.value.forEach {
                // Each entry splits at its first colon and both sides are trimmed: "Accept:
                // text/plain" gives Accept and text/plain, and "a:b:c" gives a and b:c. Entries
                // with no colon, or starting with one, are skipped.
                val colon = it.indexOf(':')
                if (colon > 0) builder.addHeader(it.substring(0, colon).trim(), it.substring(colon + 1).trim())
            }
            is MultipartType -> builder.setMultipartType(annotation.value)
        }
    }

    private fun method(builder: RequestBuilder<Any>, method: String, url: String, convertToHttps: Boolean) {
        builder.setMethod(method)
        // An empty verb URL leaves whatever URL the builder already has.
        if (url.isNotEmpty()) builder.setUrl(https(url, convertToHttps))
    }

    private fun https(url: String, convertToHttps: Boolean): String =
        if (convertToHttps && url.startsWith("http://")) "https://" + url.removePrefix("http://") else url

    @Suppress("UNCHECKED_CAST")
    fun parseParameter(builder: RequestBuilder<Any>, annotations: Array<Annotation>, type: Type, arg: Any?) {
        // A null argument adds nothing, so an optional query or header with no value is left out
        // of the request.
        if (arg == null) return
        for (annotation in annotations) {
            // Scalar values go in through toString. A @Multipart argument that is neither a part
            // nor a list is ignored, and list elements that are not parts are dropped.
            when (annotation) {
                is Url -> builder.setUrl(arg.toString())
                is Query -> builder.addQueryParam(annotation.value, arg.toString())
                is QueryMap -> builder.addQueryParams(stringMap(arg))
                is Header -> builder.addHeader(annotation.value, arg.toString())
                is HeaderMap -> builder.addHeaders(stringMap(arg))
                is Param -> builder.addHttpParam(annotation.value, arg.toString())
                is ParamMap -> builder.addHttpParams(stringMap(arg))
                is Body -> builder.setBody(arg)
                is Multipart -> when (arg) {
                    is IMultipartBody -> builder.setMultipartBody(arg)
                    is List<*> -> builder.setMultipartBodies(arg.filterIsInstance<IMultipartBody>().toMutableList())
                }
            }
        }
    }

    /**
     * Anything that is not a Map gives an empty map; entries with a null key or value are dropped,
     * and the rest keep their order.
     */
    private fun stringMap(arg: Any): MutableMap<String, String> {
        val map = LinkedHashMap<String, String>()
        (arg as? Map<*, *>)?.forEach { (k, v) -> if (k != null && v != null) map[k.toString()] = v.toString() }
        return map
    }
}
