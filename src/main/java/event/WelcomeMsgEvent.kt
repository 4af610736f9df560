/*
 * SlyMessage carrying one user's uid; as a data class it compares by that uid.
 */
package event

import tv.athena.core.sly.SlyMessage

data class WelcomeMsgEvent(val uid: Long) : SlyMessage
