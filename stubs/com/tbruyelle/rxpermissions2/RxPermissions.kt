// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which no registry here serves:
// only the members the app calls; a permission counts as granted when the platform says so.
package com.tbruyelle.rxpermissions2

import android.content.Context
import android.content.pm.PackageManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

class RxPermissions private constructor(private val context: () -> Context?) {
    constructor(fragment: Fragment) : this({ fragment.context })
    constructor(activity: FragmentActivity) : this({ activity })

    fun isGranted(permission: String): Boolean =
        context()?.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
}
