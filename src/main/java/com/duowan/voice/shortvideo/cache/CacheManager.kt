package com.duowan.voice.shortvideo.cache

import app.log.LogFacade

/**
 * Keeps which video URLs are being cached while they play: a start marks the URL, a stop unmarks
 * it, and a flush forgets all of them.
 */
class CacheManager private constructor() {

    private val caching = LinkedHashSet<String>()

    @Synchronized
    fun startCache(url: String) {
        if (url.isNotEmpty()) caching.add(url)
    }

    @Synchronized
    fun stopCache(url: String) {
        caching.remove(url)
    }

    @Synchronized
    fun flushCache() {
        LogFacade.info(TAG, "flushCache ${caching.size}")
        caching.clear()
    }

    companion object {
        private const val TAG = "CacheManager"
        private val instance by lazy { CacheManager() }

        fun instance(): CacheManager = instance
    }
}
