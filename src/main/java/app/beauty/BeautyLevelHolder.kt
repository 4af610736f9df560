/*
 * Singleton object with no body, so it declares no state or members.
 */
package app.beauty

object BeautyLevelHolder
