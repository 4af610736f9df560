package com.dorvarex.girgir.framework.util

/** The null-safe flag helpers (isTrue) under the name the room's screens use. */
typealias NullSafeUtil = BooleanUtils
