/*
 * SlyMessage holding one mutable boolean, sure, which receivers can read or change.
 */
package model

import tv.athena.core.sly.SlyMessage

class ConfirmState(var sure: Boolean) : SlyMessage
