package tv.athena.klog.hide.util

import java.io.File

/** Orders log files newest first (by last change), so the newest logs are packed first. */
class ResourceHelper : Comparator<File> {
    override fun compare(f1: File, f2: File): Int = f2.lastModified().compareTo(f1.lastModified())
}
