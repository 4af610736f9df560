/*
 * Reports whether a package name appears in the installed-package list fetched through
 * PrivacyPackageFix from the app context's package manager, using a linear scan with exact string
 * match. Two helpers check fixed package names through the same path.
 */
package com.dorvarex.girgir.framework.util

import android.text.TextUtils
import com.lorranex.meta.privacy.fix.PrivacyPackageFix
import tv.athena.util.AppContextHolder

object InstalledAppChecker {

    /**
     * 判断app是否安装
     *
     * @param pkgName 包名
     * @return 是否安装
     */
    fun isPackageInstalled(pkgName: String?): Boolean {
        // Null or empty names return false before the package list is fetched.
        if (pkgName.isNullOrEmpty()) {
            return false
        }
        val packageInfos = PrivacyPackageFix.getInstalledPackages(AppContextHolder.getAppContext().packageManager, 0)
        if (packageInfos.isEmpty()) {
            return false
        }
        for (i in packageInfos.indices) {
            // Entries with empty names are skipped; the match is exact and case-sensitive.
            if (!TextUtils.isEmpty(packageInfos[i].packageName) && packageInfos[i].packageName?.equals(pkgName) == true) {
                return true
            }
        }
        return false
    }

    /**
     * 微信是否安装
     */
    fun isWeChatInstalled(): Boolean {
        return isPackageInstalled("com.tencent.mm")
    }

    /**
     * QQ是否安装
     */
    fun isQqInstalled(): Boolean {
        return isPackageInstalled("com.tencent.mobileqq")
    }
}
