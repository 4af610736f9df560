/*
 * Holds mutable options for building a rich-text image, with a default timeout of ten seconds in
 * milliseconds.
 */
package app.richtext.param

data class RichTextImageBuildParam(
    var timeoutms: Long = 10 * 1000L,
    var url: String? = null,
    var resId: Int = 0,
    var cornerPx: Int = 0,
    var isCircle: Boolean = false,
    var desirWidth: Int = 0,
    var desirHeight: Int = 0,
    var scaleType: String = ""
)
