package com.dorvarex.girgir.framework.kt

/** A result code with its message, e.g. a server's refusal. */
data class CodeMessage<C, M>(val code: C, val message: M)
