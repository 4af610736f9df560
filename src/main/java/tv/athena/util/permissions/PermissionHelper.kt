package tv.athena.util.permissions

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.fragment.app.FragmentActivity

/**
 * For a permission the user has turned down before: [request] prepares, and [Request.start] opens,
 * the app's settings page, where it can be granted.
 */
object PermissionHelper {

    fun request(activity: FragmentActivity): Request = Request(activity)

    class Request(private val activity: FragmentActivity) {
        fun start() {
            activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
            )
        }
    }
}
