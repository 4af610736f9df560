/*
 * Declares an empty class with no members or behavior.
 */
package im.chat

class ResourceHelper {

}
