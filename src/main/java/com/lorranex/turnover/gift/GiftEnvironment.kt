package com.lorranex.turnover.gift

import android.content.Context

/** The gift cache's environment: the application context it keeps its database and preferences in. */
class GiftEnvironment private constructor() {
    class Config(val context: Context)

    var config: Config? = null
        private set

    fun init(context: Context) {
        config = Config(context.applicationContext ?: context)
    }

    companion object {
        @JvmStatic
        val instance: GiftEnvironment by lazy { GiftEnvironment() }
    }
}
