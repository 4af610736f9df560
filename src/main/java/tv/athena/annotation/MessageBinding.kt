package tv.athena.annotation

/**
 * Marks a method that the Sly bus calls with the message of its parameter's type. SlyBridge looks
 * for it at run time, and the class's `$$SlyBinder` routes each message to it.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class MessageBinding(val scheduler: Int = 0)
