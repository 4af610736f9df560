package util

/** The dialog queue's log tags. */
object DialogQueueTag {
    const val tag = "DialogQueue"

    fun tagPrefix(): String = "DialogQueue-"
}
