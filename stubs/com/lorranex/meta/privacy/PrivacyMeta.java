// Stand-in for the privacy-compliance SDK (com.lorranex.meta.privacy): it makes the guarded call directly.
package com.lorranex.meta.privacy;

import android.content.Context;

public final class PrivacyMeta {
    private static volatile boolean agreed;

    private PrivacyMeta() {
    }

    public static void setAgree(boolean agree, Context context, boolean persist) {
        agreed = agree;
    }

    public static boolean isAgreed() {
        return agreed;
    }
}
