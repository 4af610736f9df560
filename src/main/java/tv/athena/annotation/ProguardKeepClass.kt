package tv.athena.annotation

/** Marks a class whose members are read by name (JSON); kept as written. */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class ProguardKeepClass
