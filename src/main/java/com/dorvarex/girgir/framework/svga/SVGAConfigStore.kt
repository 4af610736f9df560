package com.dorvarex.girgir.framework.svga

import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The SVGA playback settings from the app config (AppConfigKey.SVGA_PERFORM_CONFIG, a JSON object):
 * whether gift previews play ("previewEnabled", on by default) and whether a finished gift view
 * clears its video item ("clearVideoItem", off by default). [init] also keeps the handler that an
 * SVGA out-of-memory error is reported through ([onOom]).
 */
object SVGAConfigStore {

    val previewEnabled = AtomicBoolean(true)
    private val clearVideoItem = AtomicBoolean(false)
    private var oomHandler: ((String) -> Unit)? = null

    val instance: SVGAConfigStore get() = this

    fun clearVideoItem(): AtomicBoolean = clearVideoItem

    @JvmStatic
    fun init(config: String?, onOom: (String) -> Unit) {
        oomHandler = onOom
        val json = runCatching { JSONObject(config ?: "") }.getOrNull() ?: return
        previewEnabled.set(json.optBoolean("previewEnabled", true))
        clearVideoItem.set(json.optBoolean("clearVideoItem", false))
    }

    @JvmStatic
    fun onOom(detail: String) {
        oomHandler?.invoke(detail)
    }
}
