package tv.athena.http.exception

import java.io.IOException

/** A request that got a non-2xx status [code] or was stopped (-1). */
class HttpException(val code: Int, message: String?) : IOException(message)
