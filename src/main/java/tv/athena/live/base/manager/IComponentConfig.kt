package tv.athena.live.base.manager

/**
 * The class names of the components to build, in order.
 */
interface IComponentConfig {
    val components: List<String>
}
