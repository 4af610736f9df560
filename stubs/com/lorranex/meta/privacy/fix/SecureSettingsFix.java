// Stand-in for the privacy-compliance SDK (com.lorranex.meta.privacy): it makes the guarded call directly.
package com.lorranex.meta.privacy.fix;

import android.content.ContentResolver;
import android.provider.Settings;

public final class SecureSettingsFix {
    private SecureSettingsFix() {
    }

    public static String getString(ContentResolver resolver, String name) {
        return Settings.Secure.getString(resolver, name);
    }
}
