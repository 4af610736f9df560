package tv.athena.util

/**
 * Null-safe emptiness and size checks. The masked names its callers use (娬, 嚀, 忹, 弐) are the
 * same emptiness check; 懿 is the size.
 */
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

    @JvmStatic fun 娬(s: CharSequence?): Boolean = isEmpty(s)
    @JvmStatic fun 嚀(s: CharSequence?): Boolean = isEmpty(s)
    @JvmStatic fun 嚀(a: Array<*>?): Boolean = isEmpty(a)
    @JvmStatic fun 嚀(c: Collection<*>?): Boolean = isEmpty(c)
    @JvmStatic fun 忹(c: Collection<*>?): Boolean = isEmpty(c)
    @JvmStatic fun 架(c: Collection<*>?): Boolean = isEmpty(c)
    @JvmStatic fun 架(a: Array<*>?): Boolean = isEmpty(a)
    @JvmStatic fun 弐(m: Map<*, *>?): Boolean = isEmpty(m)
    @JvmStatic fun 弐(s: CharSequence?): Boolean = isEmpty(s)

    @JvmStatic fun size(c: Collection<*>?): Int = c?.size ?: 0
    @JvmStatic fun 懿(c: Collection<*>?): Int = size(c)
}
