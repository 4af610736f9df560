/*
 * Declares an empty internal class with no members or behavior.
 */
package app.util2

internal class EmptyHolder
