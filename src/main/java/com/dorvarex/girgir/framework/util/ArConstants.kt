/*
 * Holds one shared log tag constant, exposed as a static Java field.
 */
package com.dorvarex.girgir.framework.util

object ArConstants {
    @JvmField
    val TAG: String = "ArUtils"
}
