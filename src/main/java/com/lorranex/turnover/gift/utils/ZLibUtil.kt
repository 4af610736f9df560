/*
 * Inflates zlib-compressed bytes and returns them as UTF-8 text, yielding an empty string for
 * null, empty or corrupt input.
 */
package com.lorranex.turnover.gift.utils

import log.Logger
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.zip.InflaterOutputStream

object ZLibUtil {

  fun decompress(bytes: ByteArray?): String {
    if (bytes == null || bytes.size == 0) {
      return ""
    }
    val out = ByteArrayOutputStream()
    val iout = InflaterOutputStream(out)
    return try {
      iout.write(bytes)
      // Closing finishes inflation and flushes all output into out before it is read. The second
      // close in finally then does nothing further.
      iout.close()
      out.toString("UTF-8")
    } catch (e: IOException) {
      Logger.w("ZLib compress error.", e.message ?: "")
      ""
    } finally {
      try {
        iout.close()
      } catch (e: IOException) {
        // already reported above
      }
    }
  }
}
