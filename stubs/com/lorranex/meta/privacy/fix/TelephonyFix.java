// Stand-in for the privacy-compliance SDK (com.lorranex.meta.privacy): it makes the guarded call directly.
package com.lorranex.meta.privacy.fix;

import android.annotation.SuppressLint;
import android.telephony.TelephonyManager;

@SuppressLint({"MissingPermission", "HardwareIds"})
public final class TelephonyFix {
    private TelephonyFix() {
    }

    @SuppressWarnings("deprecation")
    public static String getDeviceId(TelephonyManager tm) {
        return tm.getDeviceId();
    }

    public static String getSimSerialNumber(TelephonyManager tm) {
        return tm.getSimSerialNumber();
    }
}
