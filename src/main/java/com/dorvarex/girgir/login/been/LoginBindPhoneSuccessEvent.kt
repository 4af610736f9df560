package com.dorvarex.girgir.login.been

import tv.athena.core.sly.SlyMessage

/** The web page bound a phone number during login; the JS bridge parses it from the page's JSON. */
class LoginBindPhoneSuccessEvent(val phone: String = "") : SlyMessage
