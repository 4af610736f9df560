package tv.athena.http.api

import java.lang.reflect.Type

/**
 * Turns a built request into what a service interface method returns (the request itself, a
 * Deferred of its result, …).
 */
interface RequestAdapter<R, T> {
    fun adapt(request: IRequest<R>): T

    /** Gives the adapter for a method's return type, or null when it does not handle that type. */
    abstract class Factory {
        abstract fun <R, T> get(returnType: Type, annotations: Array<Annotation>, service: IHttpService): RequestAdapter<R, T>?
    }
}
