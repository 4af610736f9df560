package tv.athena.http

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.RequestAdapter

/** For a method returning IRequest<T>: hands back the built request, to be sent by the caller. */
class DefaultRequestAdapterFactory : RequestAdapter.Factory() {
    @Suppress("UNCHECKED_CAST")
    override fun <R, T> get(returnType: Type, annotations: Array<Annotation>, service: IHttpService): RequestAdapter<R, T>? {
        val raw = (returnType as? ParameterizedType)?.rawType ?: returnType
        if (raw != IRequest::class.java) return null
        return object : RequestAdapter<R, T> {
            override fun adapt(request: IRequest<R>): T = request as T
        }
    }
}
