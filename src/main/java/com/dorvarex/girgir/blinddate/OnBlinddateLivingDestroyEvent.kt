package com.dorvarex.girgir.blinddate

/**
 * Posted when a blind-date room's screen is destroyed.
 */
class OnBlinddateLivingDestroyEvent
