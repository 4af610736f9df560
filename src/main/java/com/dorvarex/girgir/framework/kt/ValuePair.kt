package com.dorvarex.girgir.framework.kt

/** Two values together: Kotlin's Pair under the name the registration screen uses. */
typealias ValuePair<A, B> = Pair<A, B>
