/*
 * SlyMessage with no fields; as a plain class, distinct instances are never equal.
 */
package event

import tv.athena.core.sly.SlyMessage

class NoticeEvent : SlyMessage
