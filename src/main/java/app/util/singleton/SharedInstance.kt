/*
 * Declares a member-less Kotlin object, a single shared instance with no state.
 */
package app.util.singleton

object SharedInstance
