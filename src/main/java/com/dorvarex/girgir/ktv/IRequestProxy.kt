package com.dorvarex.girgir.ktv

/** Sends a KTV request ([req] to [serverName]/[funcName]) for the module; the answer, a [respClazz] or null, goes to [callback]. */
interface IRequestProxy {
    fun request(req: Any?, funcName: String, serverName: String, respClazz: Class<*>, callback: RequestResponseCallBack)
}

/** The answer of an [IRequestProxy] request: the response message, or null when it failed. */
interface RequestResponseCallBack {
    fun responseCallBack(resp: Any?)
}
