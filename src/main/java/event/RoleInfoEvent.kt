/*
 * SlyMessage with two mutable integer fields, roleType and roleStatus, both starting at zero.
 */
package event

import tv.athena.core.sly.SlyMessage

class RoleInfoEvent : SlyMessage {
	var roleType = 0
	var roleStatus = 0
}
