package com.norvino.zenlara.bean

/** The outcome of a group chat request: done, or failed with the server's message. */
sealed class VResult {
    object Success : VResult()

    class Failure(val errorCode: Int, val errorMessage: String) : VResult()
}
