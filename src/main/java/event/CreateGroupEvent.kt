/*
 * Immutable SlyMessage naming one channel by its string channelId, compared by value.
 */
package event

import tv.athena.core.sly.SlyMessage

data class CreateGroupEvent( val channelId: String ) : SlyMessage
