package com.dorvarex.girgir.service.request

/**
 * Outcome of a suspended request: the response when its code is 0, else the code and message.
 */
sealed class Result2<out T> {
    class Success<out T>(val data: T?) : Result2<T>() {
        val value: T?
            get() = data

        fun data(): T? = data

        override fun toString(): String = "Success($data)"
    }

    class Failure(val code: Int, val message: String?) : Result2<Nothing>() {
        val reason: String?
            get() = message

        override fun toString(): String = "Failure($code, $message)"
    }

    fun isSuccess(): Boolean = this is Success

    fun getOrNull(): T? = (this as? Success)?.data
}
