package tv.athena.live.basesdk.thunderblotwrapper

import com.thunder.livesdk.ThunderEventHandler

/**
 * A listener of the media engine's events, registered with ThunderHandle: it gets every engine
 * event (all no-ops here, a listener overrides those it needs) and the local preview's start and stop.
 */
abstract class AbscThunderEventListener : ThunderEventHandler() {
    open fun onStartPreview() {}

    open fun onStopPreview() {}
}
