/*
 * Tests DynamicRepository.postDynamic against answers registered on the ServerData rule and the
 * calls recorded by ServerStandIn. It also tests a long press on EditPhotoWallView. The post
 * helper turns postDynamic's callback into a return value by polling until the callback has run.
 * To check what was sent, a test finds the recorded postDynamic call and parses its bytes as a
 * PostDynamicReq.
 */
package com.dorvarex.girgir.home

import android.app.Activity
import android.os.Looper
import com.dorvarex.girgir.ServerData
import com.dorvarex.girgir.dynamic.publish.DynamicPublishService
import com.dorvarex.girgir.dynamic.publish.EditPhotoWallView
import com.dorvarex.girgir.dynamic.repository.DynamicRepository
import com.dorvarex.girgir.waitFor
import com.hydra.ServerStandIn
import com.yy.imagepicker.image.bean.ImageItem
import com.yy.spf.proto.dynamic.nano.SpfAsyncdynamic
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Publishing a dynamic: postDynamic carries the text and the pictures to SpfAsyncDynamic, and the
 * code's answer follows the server's; a post with no picture or video sends nothing.
 */
@RunWith(RobolectricTestRunner::class)
class DynamicPublishTest {
    @get:Rule
    val server = ServerData()

    /**
     * Returns null only if waitFor gives up before the callback runs; the callback's second
     * argument is ignored.
     */
    private fun post(data: DynamicPublishService.PublishData): Boolean? {
        var result: Boolean? = null
        DynamicRepository.postDynamic(data) { ok, _ -> result = ok }
        waitFor { result != null }
        return result
    }

    @Test
    fun textAndPicturesReachTheServer() {
        // An empty PostDynamicResp is the whole answer, and it is enough for postDynamic to report
        // success.
        server.answer("SpfAsyncDynamic", "postDynamic", SpfAsyncdynamic.PostDynamicResp::class.java, """{}""")
        val ok = post(
            DynamicPublishService.PublishData(
                "hello", listOf(DynamicPublishService.Pic("http://pics/a.jpg", 30, 40)), emptyList()
            )
        )
        assertEquals(true, ok)
        // Takes the first recorded postDynamic call and reads its request body.
        val sent = ServerStandIn.received().first { it.functionName == "postDynamic" }
        val req = SpfAsyncdynamic.PostDynamicReq.parseFrom(sent.data)
        assertEquals("hello", req.content)
        assertArrayEquals(arrayOf("http://pics/a.jpg"), req.pic)
        // 2 is the mediaType the code sends for this post, which has one picture and no video.
        assertEquals(2, req.mediaType)
    }

    @Test
    fun postWithoutMediaSendsNothing() {
        // No answer is registered here: false comes back without any postDynamic call reaching the
        // recorder, as the next line checks.
        assertEquals(false, post(DynamicPublishService.PublishData("hello", emptyList(), emptyList())))
        assertTrue(ServerStandIn.received().none { it.functionName == "postDynamic" })
    }

    @Test
    fun aLongPressOnTheAddSlotAfterRemovingTheOnlyPictureRemovesNothing() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val wall = EditPhotoWallView(activity)
        activity.setContentView(wall)
        wall.addImages(listOf(ImageItem().apply { path = "/pics/a.jpg"; mimeType = "image/jpeg" }))
        // Lets the wall lay out the added picture, so child 0 is that picture when it is
        // long-pressed.
        shadowOf(Looper.getMainLooper()).idle()
        wall.getChildAt(0).performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(wall.hasPic())
        // After the removal, child 0 is the add slot, and a long press on it must leave the wall
        // still without a picture.
        wall.getChildAt(0).performLongClick()
        assertFalse(wall.hasPic())
    }
}
