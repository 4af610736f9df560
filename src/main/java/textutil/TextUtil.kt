/*
 * A null-safe emptiness check for text, callable statically from Java.
 */
package textutil

/** Text checks. */
object TextUtil {
    @JvmStatic
    fun isEmpty(text: CharSequence?): Boolean = text.isNullOrEmpty()
}
