/*
 * onCreate copies the list and clamps the start position. Next and delete move through the list,
 * and show writes a position/count title. Both exits, by back or by deleting the last item, go
 * through finishWithResult.
 */
package com.yy.imagepicker.image.ui

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.yy.imagepciker.image.R
import com.yy.imagepicker.image.bean.ImageItem
import java.io.Serializable

/**
 * Shows the chosen items one at a time; the user may delete the one shown. Back returns the
 * remaining list (result code 1005, extra_image_items).
 */
class ImagePreviewDelActivity : FragmentActivity() {

    private var items = ArrayList<ImageItem>()
    private var position = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.image_activity_preview_del)
        // A copy, so deletions never change the caller's list; a missing extra gives an empty
        // list.
        @Suppress("UNCHECKED_CAST")
        items = ArrayList(intent.getSerializableExtra(EXTRA_IMAGE_ITEMS) as? ArrayList<ImageItem> ?: arrayListOf())
        // With 3 items a position of 7 becomes 2; with none it becomes 0.
        position = intent.getIntExtra(EXTRA_POSITION, 0).coerceIn(0, maxOf(items.size - 1, 0))
        findViewById<Button>(R.id.image_delete).setOnClickListener { deleteCurrent() }
        findViewById<Button>(R.id.image_next).setOnClickListener {
            // Wraps around, from the third of 3 items back to the first.
            if (items.isNotEmpty()) position = (position + 1) % items.size
            show()
        }
        show()
    }

    private fun show() {
        val title = findViewById<TextView>(R.id.image_preview_title)
        title.text = if (items.isEmpty()) "0/0" else "${position + 1}/${items.size}  ${items[position].name ?: items[position].path}"
    }

    fun deleteCurrent() {
        if (items.isEmpty()) return
        items.removeAt(position)
        // Deleting the last of 3 items at position 2 leaves 2 items, so the position moves back to
        // 1.
        if (position >= items.size) position = maxOf(items.size - 1, 0)
        if (items.isEmpty()) finishWithResult() else show()
    }

    override fun onBackPressed() {
        finishWithResult()
    }

    private fun finishWithResult() {
        setResult(RESULT_PREVIEW, Intent().putExtra(EXTRA_IMAGE_ITEMS, items as Serializable))
        finish()
    }

    companion object {
        const val EXTRA_IMAGE_ITEMS = "extra_image_items"
        const val EXTRA_POSITION = "selected_image_position"
        const val RESULT_PREVIEW = 1005
    }
}
