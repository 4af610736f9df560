package com.dorvarex.girgir.jsmodule

/**
 * The answer a JS module gives the page, as JSON: code 0 is success, -1 failure (with errorMsg).
 */
class ResultData<T>(var code: Int) {
    var data: T? = null
    var errorMsg: String? = null
    var msg: String? = null
}

/** A result that carries no data. */
fun ResultData(code: Int): ResultData<Any> = ResultData<Any>(code)
