/*
 * SlyMessage identifying one user by uid; as a data class, equal uids compare equal.
 */
package event

import tv.athena.core.sly.SlyMessage

data class MemberRemoveEvent(val uid: Long) : SlyMessage
