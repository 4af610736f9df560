/*
 * SlyMessage carrying the sender's uid; as a data class, equality follows fromUid alone.
 */
package event

import tv.athena.core.sly.SlyMessage

data class MentorSuccessEvent(val fromUid: Long) : SlyMessage
