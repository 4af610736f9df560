/*
 * Declares an empty singleton object with no members or behavior.
 */
package com.dorvarex.girgir.share

object ShareHolder
