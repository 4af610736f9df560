package com.dorvarex.girgir.im.ui.chat.keyboard.record

import android.content.Context

/** Remembers which user's chat (and session) the voice recorder records for. */
class RecordTracker private constructor() {

    var uid: String = ""
        private set
    var session: String = ""
        private set

    fun track(uid: String, session: String, context: Context) {
        this.uid = uid
        this.session = session
    }

    companion object {
        private val instance = RecordTracker()

        @JvmStatic
        fun getInstance() = instance
    }
}
