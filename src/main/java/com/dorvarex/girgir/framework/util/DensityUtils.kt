package com.dorvarex.girgir.framework.util

/** Another name of [DensityUtil]. */
typealias DensityUtils = DensityUtil
