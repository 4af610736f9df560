/*
 * Declares the empty singleton object InstanceHolder, with no members.
 */
package common

object InstanceHolder
