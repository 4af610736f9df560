package com.dorvarex.girgir.framework.util

/** Whole years from this time stamp (ms) until now. */
fun Long.yearsSince(): Long = DateUtils.yearsSince(this)
