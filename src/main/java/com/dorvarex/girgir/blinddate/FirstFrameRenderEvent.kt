package com.dorvarex.girgir.blinddate

import tv.athena.core.sly.SlyMessage

/**
 * Posted when the first video frame of user uid in a blind-date room is shown.
 */
data class FirstFrameRenderEvent(val uid: Long) : SlyMessage
