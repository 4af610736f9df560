/*
 * Generic holder pairing an error code and description with a nullable result.
 */
package tv.athena.live.model.bean

class LiveDataRet<T>(
    var errorCode: Int = 0,
    var description: String = "",
    var ret: T?
)
