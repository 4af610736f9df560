package com.dorvarex.girgir.login.been

import tv.athena.core.sly.SlyMessage

/** One-key pre-login finished; success tells whether one-key login can be offered. */
class PreLoginSucEvent(val success: Boolean) : SlyMessage
