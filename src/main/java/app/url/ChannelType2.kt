package app.url

/**
 * The getters return the same values as the fields. These are distinct single bits, 1 and 2.
 */
object ChannelType2 {
    val FIRST_TYPE = 0x1

    fun getFirstType(): Int {
        return FIRST_TYPE
    }
    
    val SECOND_TYPE = 0x2

    fun getSecondType(): Int {
        return SECOND_TYPE
    }

    // The callers' property names for the two types.
    @get:JvmName("firstTypeValue")
    val firstType: Int get() = FIRST_TYPE

    @get:JvmName("secondTypeValue")
    val secondType: Int get() = SECOND_TYPE
}
