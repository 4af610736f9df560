/*
 * Orders LogFile instances newest first: a file modified at 5 sorts before one modified at 3.
 */
package app.feedback.impl

class LogFile : Comparable<LogFile> {
    var lastModified: Long = 0

    override fun compareTo(logFile: LogFile) =
        when {
            logFile.lastModified > lastModified -> 1
            logFile.lastModified < lastModified -> -1
            else -> 0
        }
}
