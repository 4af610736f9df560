/*
 * Rewrites http URLs through DomainHostManager's host map and reports whether any rewrite
 * happened.
 */
package com.dorvarex.girgir.commonresource.bean.domain

import android.net.Uri

fun String?.replaceHostWithStatus(): Pair<Boolean, String?> {
    var replaceUrl = this
    if (!this.isNullOrEmpty() && this.startsWith("http") && !DomainHostManager.isHostReplaceMapEmpty()) {
        val host = Uri.parse(this).host
        val newHost = host?.let { DomainHostManager.mapHost(it) }
        if (host != newHost && host != null && newHost != null) {
            replaceUrl = this.replace(host, newHost)
            return Pair(true, replaceUrl)
        }
    }
    return Pair(false, replaceUrl)
}

/**
 * 替换域名
 */
fun String?.replaceHost() = this.replaceHostWithStatus().second
