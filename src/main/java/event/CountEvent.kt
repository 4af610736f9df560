/*
 * Mutable SlyMessage carrying one integer count, num, which receivers may reassign.
 */
package event

import tv.athena.core.sly.SlyMessage

class CountEvent (var num : Int): SlyMessage
