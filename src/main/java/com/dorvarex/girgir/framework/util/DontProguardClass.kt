package com.dorvarex.girgir.framework.util

/**
 * Marks a class whose names must survive shrinking, because it is read or written by reflection
 * (JSON beans, config data).
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.FIELD, AnnotationTarget.PROPERTY, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class DontProguardClass
