package tv.athena.annotation

import kotlin.reflect.KClass

/** Marks the implementation of a service interface that its `I…$$AxisBinder` builds. */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class ServiceRegister(val serviceInterface: KClass<*> = Any::class)
