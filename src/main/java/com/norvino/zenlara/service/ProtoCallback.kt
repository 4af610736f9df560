/*
 * Holds one success and one failure handler, set before the reply arrives; setting one again
 * replaces it, and an unset handler drops its result.
 */
package com.norvino.zenlara.service

import app.log.LogFacade
import com.google.protobuf.MessageLite

/** The answer to one group-chat request: its bytes parsed as [clazz], or the failure's code and text. */
class ProtoCallback<T : MessageLite>(private val clazz: Class<T>) {
    private var success: ((T) -> Unit)? = null
    private var fail: ((Int, String?) -> Unit)? = null

    fun onSuccess(block: (T) -> Unit) {
        success = block
    }

    fun onFail(block: (Int, String?) -> Unit) {
        fail = block
    }

    fun deliver(data: ByteArray?) {
        // parseFrom is found by reflection on the class given; null data parses as an empty array,
        // giving default field values, while a parse error reaches the fail handler as code -1.
        val resp = try {
            @Suppress("UNCHECKED_CAST")
            clazz.getMethod("parseFrom", ByteArray::class.java).invoke(null, data ?: ByteArray(0)) as T
        } catch (e: Exception) {
            LogFacade.errorMessage("ProtoCallback", "cannot parse ${clazz.simpleName}: $e")
            fail?.invoke(-1, e.toString())
            return
        }
        success?.invoke(resp)
    }

    fun deliverFailure(code: Int, desc: String?) {
        fail?.invoke(code, desc)
    }
}
