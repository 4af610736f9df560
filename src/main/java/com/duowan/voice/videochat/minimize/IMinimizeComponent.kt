package com.duowan.voice.videochat.minimize

/**
 * Marks the minimized-window part of the call, which DataSourceManager.minimize skips.
 */
interface IMinimizeComponent
