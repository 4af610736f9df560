package com.duowan.voice.zeus.manager

import auth.UserSession

/** The common values every live platform request carries in its headers. */
object CommonParamsManager {
    /** A fresh map of the common values; with withUid, the signed-in user's uid among them. */
    fun getCommonParams(withUid: Boolean): MutableMap<String, String> {
        val params = LinkedHashMap<String, String>()
        if (withUid && UserSession.currentUid != 0L) {
            params["uid"] = UserSession.currentUid.toString()
        }
        return params
    }
}
