package com.dorvarex.girgir.videobeauty.api

import android.content.Context

/** The beauty (skin, face shape) controls of the video beauty module. */
interface IBeautyApi {
    fun showBeautyFragment(context: Context)
}