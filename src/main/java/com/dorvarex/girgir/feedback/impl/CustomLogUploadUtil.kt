/*
 * Gathers log files for upload by filtering them on a time stamp in their names and a configured
 * size budget, unpacking archives into a temp directory and packing everything into one compressed
 * file under a target path. collectLogBySize drives the flow. fillAppLogs2 picks the files, then
 * free external storage is checked. Archives are unpacked and deleted, and temp-directory files
 * are merged in, with name clashes renamed. LogCompressor.compressFiles then produces the returned
 * path. When DELETE_ALL_LOGS is set, older grouped logs are pruned afterwards. Failure at
 * selection, the space check or compression returns null.
 */
package com.dorvarex.girgir.feedback.impl

import android.os.Environment
import android.os.StatFs
import app.log.LogFacade
import com.dorvarex.girgir.framework.appconfig.AppConfigKey
import com.dorvarex.girgir.framework.appconfig.AppConfigV2
import com.dorvarex.girgir.framework.util.AppManager
import compress.LogCompressor
import java.io.File
import java.util.ArrayList
import java.util.Arrays
import java.util.regex.Pattern
import logconfig.CivilizationHolder
import textutil.TextUtil
import tv.athena.klog.hide.util.ResourceHelper
import tv.athena.util.file.FileHelper

object CustomLogUploadUtil {

    const val TAG = "CustomLogUploadUtil"
    /**
     * Matches the first year_month_day_hour_minute stamp. Because every field has a fixed width,
     * two such strings compare as text in time order, and isLogInDateRange relies on this.
     */
    val DATE_PATTERN = Pattern.compile("\\d{4}_\\d{2}_\\d{2}_\\d{2}_\\d{2}")

    fun getTag(): String = TAG

    /**
     * Compares only names, not paths, so same-named files in different directories count as
     * duplicates.
     */
    fun isDuplicateFile(fileList: ArrayList<File>, targetFile: File): Boolean {
        for (file in fileList) {
            if (file.name == targetFile.name) {
                LogFacade.info(TAG, "isDuplicationFile ${targetFile.canonicalPath}  ${file.canonicalPath}")
                return true
            }
        }
        return false
    }

    /**
     * Appends to srcLogFiles the regular files that fall in the date range and fit a budget of
     * LOG_COMPRESS_SIZE megabytes. It returns false only for null or empty input. Example: with a
     * 10 MB budget and plain files of 4, 5 and 3 MB in sorted order, 4 and 5 are taken, leaving 1
     * MB, and the 3 MB file ends the scan. An archive that does not fit is skipped, but the scan
     * goes on.
     */
    fun fillAppLogs2(
        srcLogFiles: MutableList<File>,
        logFiles: Array<File>?,
        dateStart: String?,
        dateEnd: String?
    ): Boolean {
        if (logFiles == null || logFiles.size == 0) {
            LogFacade.errorWithCause(TAG, "logArray == null || logArray.size == 0", null)
            return false
        }

        // Budget in bytes. A config value of 10 gives 10485760.
        var sizeLimit = (AppConfigV2.getInt(AppConfigKey.LOG_COMPRESS_SIZE) * 1024 * 1024).toFloat()
        // Sorts the caller's array in place. The resulting order decides which files claim the
        // budget first.
        Arrays.sort(logFiles, ResourceHelper())

        logFiles.forEach {
            LogFacade.info(getTag(), "logFiles ${it} size${it.length() / 1024}")
        }

        LogFacade.info(TAG, "logFiles dateStart:$dateStart dateEnd:$dateEnd")

        LogFacade.info(
            TAG,
            "logFiles all size${logFiles.sumOf { it.length() }.toDouble() / 1024 / 1024}"
        )

        for (folder in logFiles) {
            // Missing entries and directories are skipped without using any budget.
            if (!folder.exists() || folder.isDirectory) {
                continue
            }
            if (!isLogInDateRange(folder.name, dateStart, dateEnd)) {
                continue
            }
            if (isArchiveFile(folder.name)) {
                //是压缩文件
                if (sizeLimit - folder.length() >= 0) {
                    // Files outside the range are skipped above, so only in-range files use up
                    // space.
                    sizeLimit -= folder.length()
                    if (isLogInDateRange(folder.name, dateStart, dateEnd)){
                        srcLogFiles.add(folder)
                    }
                }
            } else {
                //非压缩文件
                if (sizeLimit - folder.length() >= 0) {
                    sizeLimit -= folder.length()
                    if (isLogInDateRange(folder.name, dateStart, dateEnd)) {
                        srcLogFiles.add(folder)
                    }
                } else {
                    // The first plain file that does not fit stops the whole scan, so no later
                    // file of either kind is considered.
                    break
                }
            }
        }

        // Only logs each file that was not selected; nothing is deleted here.
        logFiles.forEach {
            if (!srcLogFiles.contains(it)) {
                LogFacade.errorWithCause(TAG, "fillAppLogs discard file : ${it.name}", null)
            }
        }

        return true
    }

    /**
     * Returns the path of the compressed package, or null. tempDir receives unpacked archive
     * contents and logPath receives the package.
     */
    fun collectLogBySize(tempDir: String, logList: Array<File>?, logPath: String, dateStart: String?, dateEnd: String?): String? {

        LogFacade.info(getTag(), "collectLogBySize ${AppConfigV2.getInt(AppConfigKey.LOG_COMPRESS_SIZE)}")
        LogFacade.info(TAG, "collectLogBySize maxSize ${CivilizationHolder.instance.getMaxSize()}")

        val appLogFiles = ArrayList<File>()

        if (!fillAppLogs2(appLogFiles, logList, dateStart, dateEnd)) {
            LogFacade.errorWithCause(TAG, "collectLogBySize !fillAppLogs(appLogFiles, logUploadTask)", null)
            return null
        }

        // Requires free space strictly above the budget. Because getSdFreeSize returns 0 on error,
        // an error always ends the run here.
        val sdCardVolume = getSdFreeSize()
        if (sdCardVolume <= AppConfigV2.getInt(AppConfigKey.LOG_COMPRESS_SIZE) * 1024 * 1024) {
            // 存储空间不足，无法拷贝日志
            LogFacade.errorWithCause(
                TAG,
                "collectLogBySize getSDFreeSize = " + sdCardVolume + " <= " + AppConfigV2.getInt(AppConfigKey.LOG_COMPRESS_SIZE) * 1024 * 1024,
                null
            )
            return null
        }

        val waitCompressFiles = ArrayList<File>()
        if (appLogFiles.isNotEmpty()) {

            LogFacade.info(TAG, "srcLogFiles all size${appLogFiles.sumOf { it.length() }.toDouble() / 1024 / 1024}")

            for (folder in appLogFiles) {
                LogFacade.info(TAG, "srcLogFiles $folder size${folder.length() / 1024}")
                if (isArchiveFile(folder.name)) {
                    try {
                        // An archive under 200 bytes is deleted without unpacking. A larger
                        // archive is deleted only after decompress returns, so one that throws
                        // stays on disk. The catch lets the remaining files still be processed.
                        if (folder.length() < 200) {
                            //压缩文件有问题的
                            LogFacade.info(TAG, "collectLogBySize decompress length < 200${folder.absolutePath}")
                            folder.delete()
                        } else {
                            LogFacade.info(TAG, "collectLogBySize decompress file${folder.absolutePath}")
                            LogCompressor.getInstance().decompress(
                                folder,
                                tempDir
                            )
                            FileHelper.deleteFile(folder.absolutePath)
                        }
                    } catch (e: Exception) {
                        LogFacade.errorWithCause(TAG, "collectLogBySize ", e)
                    }
                } else {
                    // 防止文件重名，重名的文件从压缩文件中解压出来之后会与源文件重名，该文件没有压缩的意义，直接源文件送去压缩即可
                    if (!isDuplicateFile(waitCompressFiles, folder)) {
                        waitCompressFiles.add(folder)
                    }
                }
            }
        }

        // listFiles gives null when tempDir is missing or not a directory, and then nothing is
        // added. Every file already in tempDir is included, not only those unpacked in this run.
        val tempFiles = File(tempDir).listFiles()

        tempFiles?.forEach {
            LogFacade.info(TAG, "collectLogBySize tempFiles ${it.absolutePath}")

            if (!isDuplicateFile(waitCompressFiles, it)) {
                waitCompressFiles.add(it)
            } else {
                // On a name clash the temp file is renamed to its full path plus "from_zip", so
                // app.log becomes app.logfrom_zip in the same directory. If that name already
                // exists, is already queued, or the rename fails, the file is left out.
                val fileFromZip = File("${it.canonicalPath}from_zip")
                if (fileFromZip.exists() || isDuplicateFile(waitCompressFiles, fileFromZip)) {
                    LogFacade.errorWithCause(TAG, "collectLogBySize renameFail ${fileFromZip.canonicalPath} exists", null)
                } else {
                    val result = it.renameTo(fileFromZip)
                    if (result) {
                        waitCompressFiles.add(fileFromZip)
                    }
                }
            }
        }

        val logZipPath = if (waitCompressFiles.size > 0) {

            LogFacade.info(TAG, "waitCompressFiles all size${waitCompressFiles.sumOf { it.length() }.toDouble() / 1024 / 1024}")
            waitCompressFiles.forEach {
                LogFacade.info(getTag(), "waitCompressFiles $it size${it.length() / 1024}")
            }

            val targetDir = logPath
            ensureDirectory(targetDir)

            val compressTriples = LogCompressor.getInstance().compressFiles(
                waitCompressFiles,
                0,
                targetDir
            )
            // Success requires the first value to be exactly 0 and the second to be a non-empty
            // path; any other result yields null.
            if (compressTriples.first == null || compressTriples.first != 0 || TextUtil.isEmpty(
                    compressTriples.second
                )
            ) {
                //压缩出错
                LogFacade.errorWithCause(TAG, "collectLogBySize compressFiles errorId = ${compressTriples.first}", null)
                null
            } else {
                // 压缩成功
                LogFacade.info(TAG, "collectLogBySize compressFiles success = ${compressTriples.second}")
                compressTriples.second
            }
        } else null

        // Cleanup runs only after a successful compression, and only on files that were queued for
        // it.
        if (!logZipPath.isNullOrEmpty()) {
            LogFacade.info(TAG, "collectLogBySize delete tempDirFile")
            // 压缩的文件被删除

            if (AppConfigV2.getBoolean(AppConfigKey.DELETE_ALL_LOGS)) {
                // 按时间删除文件
                val thunderLogs = ArrayList<File>()
                val outerGolsoLogs = ArrayList<File>()

                val packageName = AppManager.getAppContext().packageName
                // The package name with dots turned into hyphens, so a.b.c becomes a-b-c.
                val outerGolsoName = packageName.replace(".", "-")
                waitCompressFiles.forEach { file ->

                    if (file.absolutePath.contains("logcat")) {
                        kotlin.runCatching { file.delete() }
                    }

                    if (file.absolutePath.contains("thunderLog")) {
                        thunderLogs.add(file)
                    } else if (file.absolutePath.contains(outerGolsoName)) {
                        outerGolsoLogs.add(file)
                    }
                }

                deleteFiles(thunderLogs)
                deleteFiles(outerGolsoLogs)
            }
        }

        return logZipPath
    }

    /**
     * Names containing "logcat" are always in range, and so are names without a stamp or names
     * that raise any error. A missing bound, or one without a stamp, falls back to a wide default.
     * A bound that contains a stamp among other text is compared whole. Both ends are inclusive.
     */
    fun isLogInDateRange(fileName: String?, dateStart: String?, dateEnd: String?): Boolean {
        if (fileName == null) return false
        if (fileName.contains("logcat")) {
            return true
        }

        try {
            val dateStartCS = if (dateStart != null && DATE_PATTERN.matcher(dateStart).find()) dateStart else "2022_01_01_00_00"
            val dateEndCS = if (dateEnd != null && DATE_PATTERN.matcher(dateEnd).find()) dateEnd else "2122_01_01_00_00"

            // 匹配 "yyyy_MM_dd_HH_mm" 或 `yyyy-MM-dd-HH-mm`
            val fileNameCS = fileName.replace("-", "_")
            val matcher = DATE_PATTERN.matcher(fileNameCS)
            if (!matcher.find())  {
                return true
            }
            // Only the stamp is compared, not the rest of the name.
            val result = fileNameCS.subSequence(matcher.start(), matcher.end()).toString()
            if (dateStartCS <= result && result <= dateEndCS) {
                return true
            }
            return false
        } catch (e: Throwable) {
        }
        return true
    }

    /**
     * Keeps the three most recently modified files and deletes the rest. Lists of three or fewer
     * are left alone. Example: with five files sorted newest first, indices 4 and 3 are deleted.
     * Each delete failure is ignored on its own.
     */
    fun deleteFiles(fileList: ArrayList<File>) {

        if (fileList.size <= 3) {
            return
        }

        kotlin.runCatching {
            if (fileList.size > 1) {
                fileList.sortWith { f1, f2 ->
                    compareValues(f2.lastModified(), f1.lastModified())
                }
            }

            for (i in fileList.size - 1 downTo 3) {
                runCatching { fileList[i].delete() }
            }
        }.onFailure {
            LogFacade.errorMessage(TAG, "deleteFiles err:${it}")
        }
    }

    /**
     * Free bytes equal available blocks times block size. Any error, including a null storage
     * directory, gives 0.
     */
    fun getSdFreeSize(): Long {
        val dir = Environment.getExternalStorageDirectory()
        var freeSpace: Long
        try {
            val f = StatFs(dir!!.path)
            val blockSize = f.blockSize.toLong()
            val blockCount = f.availableBlocks.toLong()
            freeSpace = blockCount * blockSize
        } catch (e: Throwable) {
            LogFacade.errorWithCause(TAG, "sdFreeSize error ", e)
            freeSpace = 0
        }
        return freeSpace
    }

    /**
     * Creates any missing parent directories as well.
     */
    fun ensureDirectory(path: String) {
        val directory = File(path)
        if (!directory.exists()) {
            directory.mkdirs()
        }
    }

    /**
     * The suffix match is case-sensitive, so a name ending in ".ZIP" is treated as a plain file.
     */
    fun isArchiveFile(fileName: String): Boolean {
        return fileName.endsWith(".zip") || fileName.endsWith(".7z")
    }

}
