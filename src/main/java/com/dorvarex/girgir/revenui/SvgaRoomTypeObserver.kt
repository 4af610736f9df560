/*
 * Copies each non-null room type emitted to this observer into the SVGAData it was built with. A
 * null emission leaves the previous roomType as it was.
 */
package com.dorvarex.girgir.revenui

import androidx.lifecycle.Observer
import com.dorvarex.girgir.revenue.api.gift.IGiftUIService

internal class SvgaRoomTypeObserver(private val svgaData: IGiftUIService.SVGAData) : Observer<Int?> {
    override fun onChanged(integer: Int?) {
        applyRoomType(integer)
    }

    fun applyRoomType(integer: Int?) {
        integer?.also {
            svgaData.roomType = it
        }
    }
}
