/*
 * Stateless SlyMessage; receivers can react only to its type, not to any payload.
 */
package event

import tv.athena.core.sly.SlyMessage

class PingEvent : SlyMessage
