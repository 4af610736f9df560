package prepare

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/** Whether the start-live page may open the camera and the microphone. */
class VideoPermissionsUtils {
    fun hasVideoPermissions(context: Context): Boolean =
        arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
}
