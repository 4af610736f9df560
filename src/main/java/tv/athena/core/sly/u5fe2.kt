package tv.athena.core.sly

/** The Sly bus under the masked name its callers use: subscribe (嚀) and unsubscribe (誊). */
class u5fe2 {
    companion object 嚀 {
        fun 嚀(observer: Any): Boolean = Sly.subscribe(observer)

        fun 誊(observer: Any): Boolean = Sly.unsubscribe(observer)
    }
}
