package com.dorvarex.girgir.framework.hugo

/**
 * Marks a method or class whose calls are worth tracing in debug builds. It has no effect at run
 * time by itself.
 */
@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.CONSTRUCTOR,
    AnnotationTarget.CLASS,
    AnnotationTarget.PROPERTY_GETTER,
    AnnotationTarget.PROPERTY_SETTER
)
@Retention(AnnotationRetention.BINARY)
annotation class DebugLog
