/*
 * SlyMessage linking a user's uid to an integer role, compared by both values.
 */
package event

import tv.athena.core.sly.SlyMessage

data class RoleUpdateEvent(val uid: Long, val role: Int) : SlyMessage
