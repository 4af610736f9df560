package com.dorvarex.girgir.blinddate

import tv.athena.core.sly.SlyMessage

/**
 * Posted when a blind-date room's screen is destroyed.
 */
class OnBlinddateLivingDestroyEvent : SlyMessage
