package com.dorvarex.girgir.im.ui.chat

import com.dorvarex.girgir.hiido.api.IHiido
import axis.ServiceHub

/** Managers the chat reports to. */
interface IManager {
    object UserManager {
        /** Reports the message (of msgType, content) that reportedUid sent to the signed-in user uid. */
        fun report(uid: Long, reportedUid: Long, msgType: String, content: String?) {
            ServiceHub.getService(IHiido::class.java)?.sendEvent("20603", "0040", uid.toString(), reportedUid.toString(), msgType)
        }
    }
}
