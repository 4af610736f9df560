/*
 * onCreate reads the settings into fields, fills items through MediaQuery and shows them as a
 * checkable text list, one row per name or path. complete() turns the checked rows into the
 * result. takePhoto goes through an optional intercept to openCamera, whose answer arrives in
 * onActivityResult. photoFile is the one piece of state carried across a recreation, since the
 * camera may outlive this activity.
 */
package com.yy.imagepicker.image.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.yy.imagepciker.image.R
import com.yy.imagepicker.image.ImagePicker
import com.yy.imagepicker.image.bean.ImageItem
import com.yy.imagepicker.image.builder.Mode
import com.yy.imagepicker.image.builder.PickerParam
import com.yy.imagepicker.image.custom.CallBackRepository
import com.yy.imagepicker.image.custom.ImagePickerTextRepository
import java.io.File
import java.io.Serializable

/**
 * Lists the pictures (or videos) of the device's media store; the user checks some and completes,
 * or takes a photo. The result (code 1004) carries the chosen items under extra_result_items.
 * Settings come from the PickerParam extra, else from ImagePicker.
 */
class ImageGridActivity : FragmentActivity() {

    private val items = ArrayList<ImageItem>()
    private lateinit var listView: ListView
    private var multi = true
    private var limit = 9
    private var videoLimitKb = Long.MAX_VALUE
    private var videoLimitTip: String? = null
    /**
     * The file the camera writes to, saved in onSaveInstanceState and restored in onCreate so the
     * camera's result can still find it.
     */
    private var photoFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        photoFile = savedInstanceState?.getString(STATE_PHOTO_FILE)?.let { File(it) }
        setContentView(R.layout.image_activity_image_grid)
        val picker = ImagePicker.getInstance()
        // Each setting below comes from the param when one is given, else from the ImagePicker
        // singleton; gifs are filtered only when there is no param.
        val param = intent.getSerializableExtra(EXTRA_PARAM) as? PickerParam
        val mode = param?.mode ?: if (picker.isFilterVideo) Mode.PICTURE else Mode.ALL
        multi = param?.isMultiSelectAble ?: picker.isMultiMode
        // Single mode forces a limit of 1, whatever the param says.
        limit = if (multi) (param?.selectLimit ?: picker.selectLimit) else 1
        videoLimitKb = param?.videoSizeMaxLimit ?: picker.videoSizeLimit
        videoLimitTip = param?.videoSizeMaxLimitTip
        val showCamera = param?.isShowCamera ?: picker.isShowCamera

        items.addAll(MediaQuery.query(this, mode, param == null && picker.isFilterGif))
        listView = findViewById(R.id.image_list)
        listView.choiceMode = if (multi) ListView.CHOICE_MODE_MULTIPLE else ListView.CHOICE_MODE_SINGLE
        val layout = if (multi) android.R.layout.simple_list_item_multiple_choice else android.R.layout.simple_list_item_single_choice
        listView.adapter = ArrayAdapter(this, layout, items.map { it.name ?: it.path })
        @Suppress("UNCHECKED_CAST")
        val chosen = intent.getSerializableExtra(EXTRA_IMAGES) as? ArrayList<ImageItem>
        // Items passed in EXTRA_IMAGES are checked again by matching path; one no longer listed is
        // skipped.
        chosen?.forEach { old -> items.indexOfFirst { it.path == old.path }.takeIf { it >= 0 }?.let { listView.setItemChecked(it, true) } }
        findViewById<TextView>(R.id.image_empty).visibility = if (items.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE

        findViewById<Button>(R.id.image_complete).apply {
            ImagePickerTextRepository.complete.takeIf { it.isNotEmpty() }?.let { text = it }
            setOnClickListener { complete() }
        }
        findViewById<Button>(R.id.image_take_photo).apply {
            visibility = if (showCamera) android.view.View.VISIBLE else android.view.View.GONE
            setOnClickListener { takePhoto() }
        }
        // EXTRA_TAKE opens the camera at once, but not after a recreation, when the camera was
        // already started.
        if (savedInstanceState == null && intent.getBooleanExtra(EXTRA_TAKE, false)) {
            takePhoto()
        }
    }

    /** The checked items, at most the limit; a video over the size limit is refused. */
    fun complete() {
        val checked = listView.checkedItemPositions
        val result = ArrayList<ImageItem>()
        // Rows are taken in list order until the limit: with limit 2 and rows 0, 3 and 5 checked,
        // the result is rows 0 and 3.
        for (i in items.indices) {
            if (checked[i] && result.size < limit) result.add(items[i])
        }
        // Sizes are bytes and the limit is KB, compared with integer division: 5,242,880 bytes is
        // 5120 and fails a limit of 5000. Only the first such video is reported.
        val tooBig = result.firstOrNull { it.mimeType.startsWith("video") && it.size / 1024 > videoLimitKb }
        if (tooBig != null) {
            // A callback set on ImagePicker wins over the tip; with neither, nothing is shown, and
            // in every case the screen stays open.
            val callback = ImagePicker.getInstance().videoSizeLimitCallback
            if (callback != null) callback.onLimitToastUpper(tooBig)
            else if (!videoLimitTip.isNullOrEmpty()) Toast.makeText(this, videoLimitTip, Toast.LENGTH_SHORT).show()
            return
        }
        setResult(RESULT_ITEMS, Intent().putExtra(EXTRA_RESULT_ITEMS, result as Serializable))
        finish()
    }

    private fun takePhoto() {
        val intercept = ImagePicker.getInstance().cameraInterceptListener
        if (intercept != null) {
            intercept.onClickCamera(this, object : CallBackRepository.IAgreePermissionListener {
                override fun hasAgreePermission(agree: Boolean) {
                    if (agree) openCamera()
                }
            })
        } else {
            openCamera()
        }
    }

    private fun openCamera() {
        // Each shot gets a new timestamped file under the cache, stored in photoFile before the
        // camera starts.
        val dir = File(cacheDir, "imagepicker").apply { mkdirs() }
        val file = File(dir, "photo_${System.currentTimeMillis()}.jpg")
        photoFile = file
        // The authority must match a FileProvider declared by the app whose paths cover this cache
        // folder, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(this, PROVIDER_AUTHORITY, file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        try {
            startActivityForResult(intent, REQUEST_CAMERA)
        } catch (e: Exception) {
            // Starting can fail, for example when no camera app is installed; the user then sees
            // the camera permission toast.
            Toast.makeText(this, ImagePickerTextRepository.cameraPermissionToast, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        photoFile?.let { outState.putString(STATE_PHOTO_FILE, it.absolutePath) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_CAMERA) return
        val file = photoFile
        // A photo counts only with RESULT_OK and an existing file; its item is built from the file
        // itself, with addTime in milliseconds.
        if (resultCode == Activity.RESULT_OK && file != null && file.exists()) {
            val item = ImageItem().apply {
                path = file.absolutePath
                name = file.name
                mimeType = "image/jpeg"
                size = file.length()
                addTime = System.currentTimeMillis()
            }
            setResult(RESULT_ITEMS, Intent().putExtra(EXTRA_RESULT_ITEMS, arrayListOf(item) as Serializable))
            finish()
        } else if (intent.getBooleanExtra(EXTRA_TAKE, false)) {
            finish()
        }
    }

    companion object {
        const val PROVIDER_AUTHORITY = "com.jxinsurance.tcqianshou.imagepicker.provider"
        const val EXTRA_PARAM = "PICKER_PARAM"
        const val EXTRA_TAKE = "TAKE"
        const val EXTRA_IMAGES = "IMAGES"
        const val EXTRA_RESULT_ITEMS = "extra_result_items"
        const val RESULT_ITEMS = 1004
        private const val REQUEST_CAMERA = 1001
        private const val STATE_PHOTO_FILE = "state_photo_file"
    }
}
