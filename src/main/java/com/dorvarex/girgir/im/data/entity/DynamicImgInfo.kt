/*
 * Holds an icon and svgaUrl, and copies both unchanged into a new SpfImcustom.DynamicPlayMsg.
 */
package com.dorvarex.girgir.im.data.entity

import com.yy.spf.proto.nano.SpfImcustom
import java.io.Serializable

data class DynamicImgInfo(var icon: String = "", var svgaUrl: String = "") : Serializable {
    fun convertToDynamicPlayMsg(): SpfImcustom.DynamicPlayMsg {
        val pb = SpfImcustom.DynamicPlayMsg()
        pb.icon = icon
        pb.svgaUrl = svgaUrl
        return pb
    }
}
