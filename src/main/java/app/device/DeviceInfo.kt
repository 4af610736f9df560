package app.device

import android.annotation.SuppressLint
import android.provider.Settings
import com.dorvarex.girgir.framework.util.AppContextHolder

/** This device as the live platform knows it. */
class DeviceInfo {
    /** The device's Android id ("" when it cannot be read). */
    @SuppressLint("HardwareIds")
    val id: String = AppContextHolder.getAppContext()?.let {
        Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID)
    } ?: ""
}
