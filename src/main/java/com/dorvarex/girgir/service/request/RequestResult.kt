package com.dorvarex.girgir.service.request

/**
 * Outcome of a request: [SuccessResult] with the response, or [ErrorResult] with the code and
 * message. [Success] and [Failure] are the same outcomes under their shorter names.
 */
sealed class RequestResult<out T> {
    open class SuccessResult<out T>(val data: T?) : RequestResult<T>() {
        override fun toString(): String = "Success($data)"
    }

    open class ErrorResult(val code: Int, val message: String?) : RequestResult<Nothing>() {
        override fun toString(): String = "Failure($code, $message)"
    }

    class Success<out T>(data: T?) : SuccessResult<T>(data)

    class Failure(code: Int, message: String?) : ErrorResult(code, message)
}
