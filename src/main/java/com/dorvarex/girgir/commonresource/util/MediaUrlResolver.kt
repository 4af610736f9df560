package com.dorvarex.girgir.commonresource.util

/**
 * The address a remote media file is played from. The player streams it straight from its own
 * address, so that is what it returns.
 */
object MediaUrlResolver {
    fun get(url: String): String = url
}
