/*
 * Declares an empty singleton object with no members or state.
 */
package zenlara.mention

object MentionHolder {

}
