package com.dorvarex.girgir.framework.kt

/** A failure handed to the page: its code and its message. */
data class ErrorData<C, M>(val code: C, val message: M)
