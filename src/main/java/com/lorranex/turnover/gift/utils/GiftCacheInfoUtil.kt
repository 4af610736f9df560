/*
 * Stores a GiftCacheInfo as JSON text in a file under the app's private files directory and reads
 * it back. Both paths start from filesDir plus a revenue folder, and the file name carries the
 * channel and live category, so a write and a read for the same pair use the same file. Both
 * methods are synchronized on this object, so within one process a read never runs while a write
 * is still filling the file.
 */
package com.lorranex.turnover.gift.utils

import android.content.Context
import com.lorranex.turnover.gift.GiftCacheInfo
import log.Logger
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.PrintWriter

object GiftCacheInfoUtil {

  /**
   * 取得缓存根目录
   *
   * @param context
   * @return
   */
  fun getRevenueDir(context: Context): String = context.filesDir?.absolutePath?.let {
    "$it/revenue"
  } ?: ""

  /**
   * 将礼物数据写入到本地
   *
   * @param context       上下文
   * @param giftCacheInfo GiftCacheInfo
   */
  @Synchronized
  fun writeCacheInfo(context: Context?, giftCacheInfo: GiftCacheInfo): Boolean {
    if (context == null) {
      Logger.w("GiftCacheInfoUtil", "writeGiftCacheInfoData: context == null!")
      return false
    }
    // getRevenueDir yields "" when filesDir is null, and that case ends the write with false.
    var parentPath: String = getRevenueDir(context)
    if ("" == parentPath) {
      return false
    }
    val parentFile = File(parentPath)
    //如果父文件夹不存在需要去创建
    val parentCreateResult = if (!parentFile.exists()) parentFile.mkdir() else false
    // The logged result is false both when mkdir fails and when the folder already existed. mkdir
    // creates only the last path level.
    Logger.d("GiftCacheInfoUtil", "writeGiftCacheInfoData: makeDir result = $parentCreateResult")
    // For example, channel 3 and category 12 give <filesDir>/revenue/giftCompress_3_12.txt.
    val dataFilePath: String = getCacheFilePath(
        context, giftCacheInfo.usedChannel,
        giftCacheInfo.liveCategoryId
    )
    if ("" == parentPath) {
      return false
    }
    val dataFile = File(dataFilePath)

    //如果dataFile不存在的时候，需要先创建文件
    if (!dataFile.exists()) {
      // createNewFile throws an IOException when the parent folder is missing, which ends the
      // write with false.
      try {
        val fileCreateResult = dataFile.createNewFile()
        Logger.d("GiftCacheInfoUtil", "writeGiftCacheInfoData: createFile result = $fileCreateResult")
      } catch (e: Exception) {
        Logger.e("GiftCacheInfoUtil", "writeGiftCacheInfoData: create dataFile error.", e)
        return false
      }
    }
    // Opening a PrintWriter on the file truncates it, so the new JSON replaces the old content
    // instead of being appended. PrintWriter's print methods do not throw on write errors, so this
    // catch mainly sees a failure to open the file or to build the JSON.
    try {
      val printWriter = PrintWriter(dataFile)
      printWriter.print("")
      printWriter.flush()
      printWriter.print(giftCacheInfo.toJsonString())
      printWriter.flush()
      printWriter.close()
    } catch (e: Exception) {
      Logger.e("GiftCacheInfoUtil", "writeGiftCacheInfoData: write data error.", e)
      return false
    }
    return true
  }

  /**
   * 从本地读取礼物缓存信息
   *
   * @param context     上下文
   * @param usedChannel 礼物使用渠道
   */
  @Synchronized
  fun readCacheInfo(context: Context?, usedChannel: Int,
      liveCategoryId: Int = 0): GiftCacheInfo? {
    // A missing context yields an empty GiftCacheInfo, while a missing files directory yields
    // null, so callers get two different outcomes.
    if (context == null) {
      Logger.w("GiftCacheInfoUtil", "readGiftCacheInfoData: context == null!")
      return GiftCacheInfo()
    }
    val dataFilePath: String = getCacheFilePath(context, usedChannel, liveCategoryId)
    if ("" == dataFilePath) {
      return null
    }
    val dataFile = File(dataFilePath)
    val dataBuilder = StringBuilder()
    try {
      // Lines are joined without separators. A missing or unreadable file is only logged, which
      // leaves the builder empty.
      BufferedReader(FileReader(dataFile)).use { reader ->
        var line = reader.readLine()
        while (line != null) {
          dataBuilder.append(line)
          line = reader.readLine()
        }
      }
    } catch (e: Exception) {
      Logger.e("GiftCacheInfoUtil", "readGiftCacheInfoData: read data error.", e)
    }
    // Whatever was read, possibly nothing, is passed to GiftCacheInfo.parse, which decides what
    // the caller gets.
    return GiftCacheInfo.parse(dataBuilder.toString())
  }


  /**
   * 取得礼物缓存信息文件路径地址
   *
   * @param context
   * @return
   */
  fun getCacheFilePath(context: Context, usedChannel: Int,
      liveCategoryId: Int): String =
      context.filesDir?.absolutePath?.let {
        "$it/revenue/giftCompress_${usedChannel}_${liveCategoryId}.txt"
      } ?: ""
}
