/*
 * Immutable value of optional server naming and bucket fields, each defaulting to null.
 */
package app.url

data class ServerConfig(val s2sname: String? = null, val serviceName: String? = null, val functionName: String? = null, val broadcastGroupType: Long? = null, val bucket: String? = null, val businessBucket: String? = null)
