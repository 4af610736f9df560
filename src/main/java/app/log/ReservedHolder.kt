/*
 * Class with no members or body, so it declares no state.
 */
package app.log

class ReservedHolder
