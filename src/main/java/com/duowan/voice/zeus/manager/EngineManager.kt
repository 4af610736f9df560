package com.duowan.voice.zeus.manager

import com.thunder.livesdk.ThunderEngine

/** Holds the media engine that ThunderManager created once. */
class EngineManager(val engine: ThunderEngine)
