package teenager

/** Whether teenager mode is on. */
data class TeenagerModeState(val isTeenagerMode: Boolean)
