package beauty

/**
 * The beauty effect config that the beauty service preloads (a named sticker/effect set): the set's
 * name names its primary asset; it has no secondary (filter) asset.
 */
class PreloadConfig private constructor(val name: String) {

    val primaryFileName: String get() = name

    val secondaryFileName: String? = null

    class Builder {
        private var name: String = ""

        fun setName(name: String): Builder = apply { this.name = name }

        fun build(): PreloadConfig = PreloadConfig(name)
    }
}
