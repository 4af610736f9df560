package com.dorvarex.girgir.login.been

import tv.athena.core.sly.SlyMessage

/** A one-key phone bind ended (isSuccess); requestCode names the screen that asked for it. */
class OneKeyBindEvent(val isSuccess: Boolean, val requestCode: Int) : SlyMessage
