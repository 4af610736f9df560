package com.dorvarex.girgir.videobeauty

import com.dorvarex.girgir.videobeauty.bean.BeautyFileWrapper
import com.dorvarex.girgir.waitFor
import com.dorvarex.girgir.videobeauty.repository.StickerDataManager
import com.dorvarex.girgir.videobeauty.utils.EffectFilePaths
import java.io.File
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.athena.util.AppContextHolder

/**
 * A sticker whose zip is already on the device with the md5 the server gave is not fetched again:
 * it is unpacked and its unpacked folder becomes the sticker's path. A picked sticker whose fetch
 * fails goes back to not fetched.
 */
@RunWith(RobolectricTestRunner::class)
class StickerDownloadTest {

    @Test
    fun aStickerWhoseZipIsAlreadyHereIsUnpackedForUse() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        val name = "sticker_test"
        val zip = File(EffectFilePaths.getStickerZipPath(name))
        ZipOutputStream(zip.outputStream()).use {
            it.putNextEntry(ZipEntry("face.png"))
            it.write(byteArrayOf(1, 2, 3))
            it.closeEntry()
        }
        val md5 = MessageDigest.getInstance("MD5").digest(zip.readBytes()).joinToString("") { "%02X".format(it) }
        val sticker = BeautyFileWrapper().apply {
            id = 7
            this.name = name
            url = "https://stickers.invalid/$name.zip"
            this.md5 = md5
        }

        StickerDataManager.getInstance().downloadSticker(sticker)

        val deadline = System.currentTimeMillis() + 10_000
        while (sticker.beautyFilePath == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
        Thread.sleep(300) // the unpack step finishes its clean-up right after setting the path
        assertTrue(File(sticker.beautyFilePath ?: "", "face.png").exists())
    }

    @Test
    fun aPickedStickerThatCannotBeFetchedGoesBackToNotFetched() {
        AppContextHolder.init(RuntimeEnvironment.getApplication())
        val name = "sticker_unfetchable"
        File(EffectFilePaths.getStickerZipPath(name)).delete()
        val sticker = BeautyFileWrapper().apply {
            id = 8
            this.name = name
            url = "//stickers.invalid/$name.zip" // scheme-relative, so the downloader cannot take it
            md5 = "0"
        }

        StickerDataManager.getInstance().downloadArSticker(sticker)

        assertTrue(waitFor { sticker.fileState == BeautyFileWrapper.FileState.NONE })
    }
}
