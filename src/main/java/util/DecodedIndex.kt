package util

/** The dialog queue's log tags. */
object DecodedIndex {
    const val tag = "DialogQueue"

    fun tagPrefix(): String = "DialogQueue-"
}
