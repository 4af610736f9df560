package com.duowan.voice.zeus.thunder

import com.thunder.livesdk.ThunderEventHandler

/** Engine event handler with every event doing nothing, so a listener overrides only the events it takes. */
open class ThunderEventAdapter : ThunderEventHandler()
