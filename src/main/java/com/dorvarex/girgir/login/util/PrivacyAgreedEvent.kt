package com.dorvarex.girgir.login.util

import tv.athena.core.sly.SlyMessage

/** Posted once the user agreed to the privacy terms on the one-key page and the hdid is updated. */
class PrivacyAgreedEvent : SlyMessage
