package com.dorvarex.girgir.login.activity

import tv.athena.core.sly.SlyMessage

/** The user agreed to the login privacy terms outside the login page (one-key page). */
class LoginPrivacyEvent(val agree: Boolean) : SlyMessage
