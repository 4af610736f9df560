/*
 * Declares an empty class with no members, state or behavior.
 */
package net.fennerel.lib

class EmptyPlaceholder
