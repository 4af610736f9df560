package com.dorvarex.girgir.login.been

import tv.athena.core.sly.SlyMessage

/** A login that a web page asked for ended ([loginResult]: it succeeded). */
class LoginResultEvent(val loginResult: Boolean) : SlyMessage

/** A web page closed itself to go on with finding the password. */
class FindPasswordEvent : SlyMessage

/** A web page asks for the next verification step with [verifyToken]. */
class NextVerifyEvent(val verifyToken: String) : SlyMessage
