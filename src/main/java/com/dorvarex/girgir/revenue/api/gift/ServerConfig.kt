/*
 * Holds optional server routing and storage-bucket settings, each nullable and null by default.
 * Its toString lists every field as name=value in declaration order, printing null when unset.
 */
package com.dorvarex.girgir.revenue.api.gift

class ServerConfig (
        val s2sname: String? = null,
        val serviceName: String? = null,
        val functionName: String? = null,
        val broadcastGroupType: Long? = null,
        val bucket: String? = null, // 对象存储桶
        val businessBucket: String? = null // 业务对象存储桶
) {
    override fun toString(): String {
        return "ServerConfig(s2sname=" + s2sname + ", serviceName=" + serviceName + ", functionName=" + functionName +
                ", broadcastGroupType=" + broadcastGroupType + ", bucket=" + bucket + ", businessBucket=" +
                businessBucket + ")"
    }
}
