package beauty

/** The beauty effect config that the beauty service preloads (a named sticker/effect set). */
class DecodedIndex private constructor(val name: String) {

    class Builder {
        private var name: String = ""

        fun setName(name: String): Builder = apply { this.name = name }

        fun build(): DecodedIndex = DecodedIndex(name)
    }
}
