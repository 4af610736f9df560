package cache

import java.io.File
import tv.athena.util.AppContextHolder

/**
 * What the app keeps in its cache folder (pictures, captures, downloads of the pages): kept only
 * for the server environment it came from, so an environment switch clears it.
 */
class CacheStore private constructor(private val dir: File) {

    /** Deletes everything in the cache folder; the folder itself stays. */
    fun clear() {
        dir.listFiles()?.forEach { it.deleteRecursively() }
    }

    companion object {
        /** Null before the app context is set. */
        @JvmStatic
        fun getInstance(): CacheStore? = AppContextHolder.getContext()?.cacheDir?.let { CacheStore(it) }
    }
}
