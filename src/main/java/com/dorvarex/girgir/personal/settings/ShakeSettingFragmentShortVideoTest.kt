/*
 * Starts the short-video service's test entry point. Nothing happens when no IShortVideo service
 * is registered.
 */
package com.dorvarex.girgir.personal.settings

import app.axis.AxisServices
import com.duowan.voice.shortvideo.IShortVideo

internal object ShakeSettingFragmentShortVideoTest : () -> Unit {
    override operator fun invoke() {
        AxisServices.getService(IShortVideo::class.java)?.toTest()
    }
}
