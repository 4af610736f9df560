package tv.athena.util.file

/** Another name of the file helper. */
typealias FileUtil = FileHelper
