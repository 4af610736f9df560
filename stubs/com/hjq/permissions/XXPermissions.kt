// Stand-in for the XXPermissions library (com.hjq.permissions), which no registry here serves: only the
// permission check its callers use, answered by the platform's own check.
package com.hjq.permissions

import android.content.Context
import android.content.pm.PackageManager

object XXPermissions {
    @JvmStatic
    fun isGranted(context: Context, vararg permissions: String): Boolean =
        permissions.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
}
