package tv.athena.http

import io.reactivex.Observable
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.RequestAdapter
import tv.athena.http.exception.HttpException

/**
 * For a method returning io.reactivex.Observable<T>: each subscription sends the request on the
 * subscribing thread and emits the result of a 2xx answer, or fails with the error.
 */
class RxJavaCallAdapterFactory : RequestAdapter.Factory() {
    @Suppress("UNCHECKED_CAST")
    override fun <R, T> get(returnType: Type, annotations: Array<Annotation>, service: IHttpService): RequestAdapter<R, T>? {
        val raw = (returnType as? ParameterizedType)?.rawType ?: returnType
        if (raw != Observable::class.java) return null
        return object : RequestAdapter<R, T> {
            override fun adapt(request: IRequest<R>): T = Observable.fromCallable {
                val response = request.execute() ?: throw IOException("no answer")
                if (response.statusCode !in 200..299) throw HttpException(response.statusCode, "http ${response.statusCode}")
                response.result ?: throw IOException("empty answer")
            } as T
        }
    }
}
