package event

import tv.athena.core.sly.SlyMessage

/** Posted by the config center after a refresh, with the keys whose values changed. */
class ConfigChangedEvent(private val keys: List<String>) : SlyMessage {
    fun changedKeys(): List<String> = keys
}
