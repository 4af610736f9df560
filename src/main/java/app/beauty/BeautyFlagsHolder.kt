/*
 * Empty singleton object that holds no state or members.
 */
package app.beauty

object BeautyFlagsHolder { }
