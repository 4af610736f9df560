package com.dorvarex.girgir.framework.util

import kotlin.random.Random

object RandomUtil {
    /** A random number from [min] to [max], both included. */
    @JvmStatic
    fun randomInt(min: Int, max: Int): Int = Random.nextInt(min, max + 1)
}
