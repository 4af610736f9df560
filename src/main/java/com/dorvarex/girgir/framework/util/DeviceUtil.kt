/*
 * Reports the device's ABIs from the platform and a fixed language code.
 */
package com.dorvarex.girgir.framework.util

import android.os.Build
import java.util.Arrays

/**
 * @Description: DeviceUtil 设备相关工具
 *
 */
object DeviceUtil {

    private val TAG = "DeviceUtil"

    /**
     * 获取手机当前支持的所有指令集
     */
    @JvmStatic
    fun getSupportedAbis(): String {
        return Arrays.toString(Build.SUPPORTED_ABIS)
    }

    @JvmStatic
    fun getLanguage(): String {
        // Always returns "zh", whatever the device locale is.
        return "zh"
    }
}
