/*
 * Gives every postprocessor that extends it a fixed fallback name.
 */
package com.dorvarex.girgir.videobeauty.download

abstract class BasePostprocessor : Postprocessor {
    override fun getName(): String {
        return "Unknown postprocessor"
    }
}
