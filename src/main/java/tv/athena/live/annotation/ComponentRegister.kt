package tv.athena.live.annotation

/**
 * Marks a live room component; components are built by class name from a ComponentConfig.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class ComponentRegister(val description: String = "")
