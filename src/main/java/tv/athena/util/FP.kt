package tv.athena.util

/** Null-safe emptiness and size checks. */
object FP {
    /** A function of one argument, for callers that hand one over. */
    interface UnaryFunc<R, T> {
        fun apply(element: T): R
    }

    @JvmStatic fun isEmpty(s: CharSequence?): Boolean = s.isNullOrEmpty()
    @JvmStatic fun isEmpty(c: Collection<*>?): Boolean = c.isNullOrEmpty()
    @JvmStatic fun isEmpty(m: Map<*, *>?): Boolean = m.isNullOrEmpty()
    @JvmStatic fun isEmpty(a: Array<*>?): Boolean = a == null || a.isEmpty()

    @JvmStatic fun empty(s: CharSequence?): Boolean = isEmpty(s)
    @JvmStatic fun empty(c: Collection<*>?): Boolean = isEmpty(c)
    @JvmStatic fun empty(m: Map<*, *>?): Boolean = isEmpty(m)
    @JvmStatic fun empty(a: Array<*>?): Boolean = isEmpty(a)

    @JvmStatic fun size(c: Collection<*>?): Int = c?.size ?: 0
}
