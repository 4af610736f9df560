package com.dorvarex.girgir.video.preview

import tv.athena.util.pref.CommonPref

/** Counts how often the prepare screen asked the user to bind a phone before going live. */
object BindPhoneRecorder {
    private const val KEY = "key_live_bind_phone_count"

    fun record() {
        CommonPref.instance()?.run { putInt(KEY, getInt(KEY, 0) + 1) }
    }
}
