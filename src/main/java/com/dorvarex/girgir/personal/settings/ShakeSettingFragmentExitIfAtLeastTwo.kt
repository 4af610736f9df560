/*
 * Ends the whole process with status 0 once the value reaches 2 or more. Smaller values do
 * nothing.
 */
package com.dorvarex.girgir.personal.settings

internal suspend fun exitIfAtLeastTwo(it: Long) {
    if (it >= 2) {
        System.exit(0)
    }
}
