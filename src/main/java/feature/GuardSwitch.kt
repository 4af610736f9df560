package feature

import com.dorvarex.girgir.im.util.GuardUtil

/** Whether the new guard is on for the chat that is open (its guard relation's enableNew). */
fun isSwitchOn(): Boolean = GuardUtil.relation?.enableNew == true
