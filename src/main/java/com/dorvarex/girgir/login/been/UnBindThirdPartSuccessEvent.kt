package com.dorvarex.girgir.login.been

import tv.athena.core.sly.SlyMessage

/** A third-party account was unbound from the current user (reported by the web page). */
class UnBindThirdPartSuccessEvent : SlyMessage
