/*
 * Adapts a service method that returns Deferred. The request is enqueued, and its callbacks
 * complete a CompletableDeferred. Cancelling that Deferred also cancels the request.
 */
package tv.athena.http

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.RequestAdapter
import tv.athena.http.api.callback.ICallback

/**
 * For a method returning Deferred<T>: sends the request at once; the Deferred completes with the
 * result of a 2xx answer, or with the failure.
 */
class CoroutineCallAdapterFactory private constructor() : RequestAdapter.Factory() {
    companion object {
        fun create(): CoroutineCallAdapterFactory = CoroutineCallAdapterFactory()
    }

    @Suppress("UNCHECKED_CAST")
    override fun <R, T> get(returnType: Type, annotations: Array<Annotation>, service: IHttpService): RequestAdapter<R, T>? {
        // Deferred<User> is a ParameterizedType whose raw type is Deferred; any other return type
        // gives null, so another factory can claim it.
        val raw = (returnType as? ParameterizedType)?.rawType ?: returnType
        if (raw != Deferred::class.java) return null
        return object : RequestAdapter<R, T> {
            override fun adapt(request: IRequest<R>): T {
                val deferred = CompletableDeferred<R?>()
                // Completion handlers also run on success and failure, so the isCancelled check
                // keeps a normal completion from cancelling the request.
                deferred.invokeOnCompletion { if (deferred.isCancelled) request.cancel() }
                request.enqueue(object : ICallback<R> {
                    override fun onResponse(response: IResponse<R>) {
                        deferred.complete(response.result)
                    }

                    override fun onFailure(request: IRequest<R>, t: Throwable?) {
                        // A failure with no throwable still completes exceptionally, so awaiting
                        // callers do not hang.
                        deferred.completeExceptionally(t ?: IllegalStateException("request failed"))
                    }
                })
                return deferred as T
            }
        }
    }
}
