/*
 * Adding the fragment starts its only run. onCreate opens the chooser, and onActivityResult copies
 * the chosen file locally if needed, starts the upload and removes the fragment. The callback must
 * be set before the result arrives. Only a successful upload reaches it; failures are just logged.
 */
package com.dorvarex.girgir.fileservice

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import androidx.fragment.app.Fragment
import app.log.LogFacade
import com.dorvarex.girgir.commonresource.util.UploadUtil
import java.io.File

/**
 * The file-upload page: a fragment without a view that opens the system's file chooser, uploads the
 * chosen file (UploadUtil) and hands the uploaded address and the local copy's path to the callback.
 */
class FileExplorerFragment : Fragment() {

    /**
     * This is held in memory only, so after the fragment is recreated it is null unless it is set
     * again.
     */
    private var uploadResultCallback: UploadResultCallback? = null
    private var started = false

    fun setUploadResultCallback(callback: UploadResultCallback?) {
        uploadResultCallback = callback
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored or repeated onCreate returns early, so the chooser is never launched twice.
        if (started || savedInstanceState != null) return
        started = true
        // Any MIME type is allowed, but only content that can be opened as a stream is offered.
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE_FILE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode == REQUEST_CODE_FILE && resultCode == Activity.RESULT_OK && uri != null) {
            // A failed copy gives null, and then no upload starts.
            val localPath = runCatching { localCopy(uri) }.getOrNull()
            LogFacade.info(TAG, "chosen $uri -> $localPath")
            if (localPath != null) {
                UploadUtil.getInstance().upload(localPath, "file", "", object : UploadUtil.UploadCallBack {
                    override fun onSuccess(url: String?) {
                        // A null url reaches the callback as an empty string.
                        uploadResultCallback?.onResult(url.orEmpty(), localPath)
                    }

                    override fun onFail() {
                        LogFacade.errorMessage(TAG, "upload $localPath failed")
                    }
                })
            }
        }
        // The fragment removes itself after every result, including a cancel. Allowing state loss
        // lets the removal go through even if the activity's state was already saved.
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    /** A file:// choice is used where it is; any other is copied into the cache under its display name. */
    private fun localCopy(uri: Uri): String? {
        if (uri.scheme == "file") return uri.path
        val resolver = requireContext().contentResolver
        // The name is the provider's display name, else the uri's last path segment, else "file".
        val name = resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment ?: "file"
        // Taking File(name).name drops any directory parts, so "a/b.txt" is written as
        // upload/b.txt. A later file with the same name overwrites the earlier copy.
        val target = File(File(requireContext().cacheDir, "upload").apply { mkdirs() }, File(name).name)
        // If the provider gives no stream, nothing is copied and the result is null.
        resolver.openInputStream(uri)?.use { input -> target.outputStream().use { input.copyTo(it) } } ?: return null
        return target.absolutePath
    }

    companion object {
        private const val TAG = "FileExplorerFragment"
        const val REQUEST_CODE_FILE = 3001

        interface UploadResultCallback {
            /**
             * ossPath is the address returned by the upload, and localPath is the file that was
             * sent.
             */
            fun onResult(ossPath: String, localPath: String)
        }
    }
}
