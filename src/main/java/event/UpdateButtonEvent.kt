/*
 * SlyMessage naming a group, where groupId is an empty string when omitted.
 */
package event

import tv.athena.core.sly.SlyMessage

data class UpdateButtonEvent(
    val groupId: String = ""
) : SlyMessage
