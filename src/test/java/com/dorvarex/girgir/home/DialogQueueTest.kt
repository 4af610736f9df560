package com.dorvarex.girgir.home

import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.DialogFragment
import com.dorvarex.girgir.framework.platform.BaseActivity
import com.dorvarex.girgir.framework.widget.dialog.BaseDialog
import app.scene.DefaultScene
import com.norvino.queue.Priority
import com.norvino.queue.queue.QueueManager
import com.norvino.queue.task.DialogTaskBuilder
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The dialog queue that the Application starts: queued dialogs show over the resumed scene one at
 * a time, a HIGH_REPLACE one first, then at equal priority the newer first.
 */
@RunWith(RobolectricTestRunner::class)
class DialogQueueTest {
    private var controller: ActivityController<BaseActivity>? = null

    @After
    fun tearDown() {
        runBlocking { QueueManager.clear() }
        controller?.pause()?.stop()?.destroy()
    }

    private fun enqueue(name: String, priority: Priority) {
        QueueManager.enqueue(
            DialogTaskBuilder().dialog(BaseDialog::class.java).scene(DefaultScene::class.java)
                .priority(priority).bundle(Bundle().apply { putString("name", name) }).build()
        )
        Thread.sleep(5)
    }

    /** The dialogs on screen, once one shows (or none after 5 s). */
    private fun showing(activity: BaseActivity): List<String?> {
        val deadline = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            val dialogs = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>()
            if (dialogs.isNotEmpty()) return dialogs.map { it.arguments?.getString("name") }
            Thread.sleep(10)
        }
        return emptyList()
    }

    @Test
    fun dialogsShowOneAtATimeByPriority() {
        // The queue waits while no scene is on screen: the dialogs queue up meanwhile.
        controller = Robolectric.buildActivity(BaseActivity::class.java).setup().pause()
        val activity = controller!!.get()
        enqueue("first", Priority.NORMAL)
        enqueue("second", Priority.NORMAL)
        enqueue("urgent", Priority.HIGH_REPLACE)
        controller!!.resume()

        for (expected in listOf("urgent", "second", "first")) {
            val shown = showing(activity)
            assertEquals(listOf(expected), shown)
            (activity.supportFragmentManager.fragments.single() as DialogFragment).dismiss()
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(emptyList<String>(), showing(activity))
    }
}
