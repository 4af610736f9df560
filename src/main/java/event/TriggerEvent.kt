/*
 * Payload-free SlyMessage; every instance is alike apart from reference identity.
 */
package event

import tv.athena.core.sly.SlyMessage

class TriggerEvent : SlyMessage
