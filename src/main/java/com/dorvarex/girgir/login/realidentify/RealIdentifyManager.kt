package com.dorvarex.girgir.login.realidentify

/** Where the identity steps of the current registration stand. */
object RealIdentifyManager {

    /** True once the identity steps of this registration are settled and the user went on. */
    @Volatile
    var finished = false

    /** A new registration starts its identity steps afresh. */
    fun reset() {
        finished = false
    }
}
