package com.dorvarex.girgir.login.been

import tv.athena.core.sly.SlyMessage

/** A phone number was bound; requestCode names the screen that asked for it. */
class BindPhoneSuccessEvent(val requestCode: Int) : SlyMessage
