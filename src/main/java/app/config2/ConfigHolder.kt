/*
 * Holds one process-wide mutable Config reference, null until some code assigns it.
 */
package app.config2

object ConfigHolder {
    var config: Config? = null
}
