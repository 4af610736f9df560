/*
 * Singleton with one mutable, process-wide value that starts at -100; any code may reassign it.
 */
package app.beauty

object FallbackHolder {
    var fallbackValue = -100
}
