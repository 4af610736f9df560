/*
 * Sets how a share is displayed, and each constant carries the lowercase string "link" or "image".
 */
package com.dorvarex.girgir.share.api

enum class ShowType(val value: String) {
    LINK("link"), IMAGE("image")
}
