/*
 * Declares an empty class with no members, state or behavior.
 */
package app.placeholder2

class Placeholder {
}
