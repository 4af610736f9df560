package com.dorvarex.girgir.im.ui.chat

/** The result of a chat action (withdrawing a message): success with its data or failure with a reason. */
sealed class IResult<out T> {
    class Success<out T>(val data: T) : IResult<T>()

    class Failure(val code: Int, val message: String?) : IResult<Nothing>()
}
