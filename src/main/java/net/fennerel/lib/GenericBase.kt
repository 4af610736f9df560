/*
 * Declares an empty abstract generic base class with no members.
 */
package net.fennerel.lib

abstract class GenericBase<T> {

}
