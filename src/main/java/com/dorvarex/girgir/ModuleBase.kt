package com.dorvarex.girgir

/**
 * A module of a live room: it reaches the room through [liveExitHelper], and is told when it is
 * created and destroyed.
 */
abstract class ModuleBase {

    /** The live room the user is in. */
    protected val liveExitHelper: LiveExitHelper
        get() = LiveExitHelper.instance

    open fun onCreate() {}

    open fun onDestroy() {}
}
