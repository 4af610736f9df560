package com.duowan.voice.videochat.base

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Coroutine context element keyed by its companion ContextKey, so
 * coroutineContext[DataSourceContext] retrieves it.
 */
class DataSourceContext protected constructor() : AbstractCoroutineContextElement(ContextKey) {
    companion object ContextKey : CoroutineContext.Key<DataSourceContext>
}
