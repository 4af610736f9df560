/*
 * SlyMessage without fields, so its type is the only information it carries.
 */
package event

import tv.athena.core.sly.SlyMessage

class SignalEvent : SlyMessage
