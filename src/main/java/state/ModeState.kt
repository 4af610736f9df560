package state

/** The user's mode as UserModeManager tells its observers: teenager mode on, and whether its entry dialog is due. */
data class ModeState(val isTeenagerMode: Boolean, val needShowEntryDialog: Boolean)
