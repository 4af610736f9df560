// Stand-in for the privacy-compliance SDK (com.lorranex.meta.privacy): it makes the guarded call directly.
package com.lorranex.meta.privacy.fix;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public final class PrivacyPackageFix {
    private PrivacyPackageFix() {
    }

    public static List<PackageInfo> getInstalledPackages(PackageManager pm, int flags) {
        return pm.getInstalledPackages(flags);
    }
}
