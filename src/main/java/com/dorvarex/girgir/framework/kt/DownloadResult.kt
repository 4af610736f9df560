package com.dorvarex.girgir.framework.kt

/** The outcome of a download: value is what it counts (e.g. the number of items, negative on failure). */
class DownloadResult<T>(val value: T)
