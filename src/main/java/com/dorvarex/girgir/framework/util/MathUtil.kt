/*
 * Holds only a private log tag; MathUtil has no functions.
 */
package com.dorvarex.girgir.framework.util

object MathUtil {

    private val TAG = "GirGirMathUtil"
}
