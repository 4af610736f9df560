/*
 * An empty singleton object with no members or state.
 */
package share

object ShareHolder
