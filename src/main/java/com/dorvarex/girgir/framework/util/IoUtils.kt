/*
 * Closes a possibly null Closeable, swallowing every Throwable the close raises.
 */
package com.dorvarex.girgir.framework.util

import java.io.Closeable

object IoUtils {
    @JvmStatic
    fun closeQuietly(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: Throwable) {
        }
    }
}
