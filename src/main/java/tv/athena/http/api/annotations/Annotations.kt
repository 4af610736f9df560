package tv.athena.http.api.annotations

/*
 * The annotations of a service interface given to IHttpService.create. A method names its HTTP
 * method and URL (or a base URL key put with putBaseUrlMapping); its parameters fill the URL,
 * query, headers, form params, body and file parts. It returns IRequest<T> or Deferred<T>, T being
 * String, InputStream or a type read from JSON.
 */

@Target(AnnotationTarget.FUNCTION) @Retention(AnnotationRetention.RUNTIME)
annotation class GET(val value: String = "")

@Target(AnnotationTarget.FUNCTION) @Retention(AnnotationRetention.RUNTIME)
annotation class POST(val value: String = "")

@Target(AnnotationTarget.FUNCTION) @Retention(AnnotationRetention.RUNTIME)
annotation class PUT(val value: String = "")

@Target(AnnotationTarget.FUNCTION) @Retention(AnnotationRetention.RUNTIME)
annotation class DELETE(val value: String = "")

/** The URL is the one put under this key with putBaseUrlMapping. */
@Target(AnnotationTarget.FUNCTION) @Retention(AnnotationRetention.RUNTIME)
annotation class BaseUrl(val value: String)

/** Fixed headers, each "Name: value". */
@Target(AnnotationTarget.FUNCTION) @Retention(AnnotationRetention.RUNTIME)
annotation class Headers(vararg val value: String)

/** Requests the parts of a multipart body be sent with this content type. */
@Target(AnnotationTarget.FUNCTION) @Retention(AnnotationRetention.RUNTIME)
annotation class MultipartType(val value: String = "multipart/form-data")

@Target(AnnotationTarget.VALUE_PARAMETER) @Retention(AnnotationRetention.RUNTIME)
annotation class Url

@Target(AnnotationTarget.VALUE_PARAMETER) @Retention(AnnotationRetention.RUNTIME)
annotation class Query(val value: String)

@Target(AnnotationTarget.VALUE_PARAMETER) @Retention(AnnotationRetention.RUNTIME)
annotation class QueryMap

@Target(AnnotationTarget.VALUE_PARAMETER) @Retention(AnnotationRetention.RUNTIME)
annotation class Header(val value: String)

@Target(AnnotationTarget.VALUE_PARAMETER) @Retention(AnnotationRetention.RUNTIME)
annotation class HeaderMap

/** A form param (application/x-www-form-urlencoded, or a multipart field). */
@Target(AnnotationTarget.VALUE_PARAMETER) @Retention(AnnotationRetention.RUNTIME)
annotation class Param(val value: String)

@Target(AnnotationTarget.VALUE_PARAMETER) @Retention(AnnotationRetention.RUNTIME)
annotation class ParamMap

/** The body: a String (JSON or text), ByteArray, File, JSONObject or RequestBody. */
@Target(AnnotationTarget.VALUE_PARAMETER) @Retention(AnnotationRetention.RUNTIME)
annotation class Body

/** A file part, or a list of them (IMultipartBody). */
@Target(AnnotationTarget.VALUE_PARAMETER) @Retention(AnnotationRetention.RUNTIME)
annotation class Multipart
