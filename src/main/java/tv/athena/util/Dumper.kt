package tv.athena.util

/** Text of a value for the log; arrays and nulls included. */
object Dumper {
    @JvmStatic
    fun dump(value: Any?): String = when (value) {
        null -> "null"
        is Array<*> -> value.contentDeepToString()
        else -> value.toString()
    }
}
