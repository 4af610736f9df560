/*
 * SlyMessage carrying a list of channel ids, with the exit flag separating the two cases.
 */
package event

import java.util.ArrayList

import tv.athena.core.sly.SlyMessage

data class ExitOrJoinGroupEvent(val exit: Boolean, val channelIds: ArrayList<String>): SlyMessage
