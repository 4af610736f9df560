package com.dorvarex.girgir.framework.svga

import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The SVGA animation settings from the config center (AppConfigKey.SVGA_PERFORM_CONFIG, a JSON
 * object): whether gift previews play their animation ("previewEnabled") and whether a finished
 * animation drops its video item ("clearVideoItem"). Both are off until the config says otherwise.
 */
object SVGAConfigStore {
    val instance: SVGAConfigStore get() = this

    val previewEnabled = AtomicBoolean(false)

    private val clearVideoItem = AtomicBoolean(false)

    /** Told when an animation runs out of memory, with what ran out. */
    var onOutOfMemory: ((String) -> Unit)? = null
        private set

    fun clearVideoItem(): AtomicBoolean = clearVideoItem

    fun init(config: String?, onOutOfMemory: (String) -> Unit) {
        this.onOutOfMemory = onOutOfMemory
        val json = runCatching { JSONObject(config ?: "") }.getOrNull() ?: return
        previewEnabled.set(json.optBoolean("previewEnabled", false))
        clearVideoItem.set(json.optBoolean("clearVideoItem", false))
    }
}
