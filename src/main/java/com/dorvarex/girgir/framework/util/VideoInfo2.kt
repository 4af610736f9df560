/*
 * Holds a video's path, dimensions, rotation and duration, with value equality over all five
 * fields.
 */
package com.dorvarex.girgir.framework.util

class VideoInfo2(val path: String, val width: Int, val height: Int, @JvmField val rotation: Int, @JvmField val duration: Long) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VideoInfo2) return false
        if (this.path != other.path) return false
        if (this.width != other.width) return false
        if (this.height != other.height) return false
        if (this.rotation != other.rotation) return false
        return this.duration == other.duration
    }

    /**
     * Combines the same five fields as equals with multiplier 31, so equal instances share a hash.
     */
    override fun hashCode(): Int {
        var result = path.hashCode()
        result = 31 * result + width
        result = 31 * result + height
        result = 31 * result + rotation
        result = 31 * result + duration.hashCode()
        return result
    }

    override fun toString(): String {
        // The printed name is VideoInfo, not VideoInfo2.
        return "VideoInfo(path=$path, width=$width, height=$height, rotation=$rotation, duration=$duration)"
    }
}
