package tv.athena.util.file

/** The file helper under the name the registration screen calls it: removes a file it no longer needs. */
object DecodedIndex {
    @JvmStatic
    fun remove(path: String?): Boolean = FileHelper.deleteFile(path)
}
