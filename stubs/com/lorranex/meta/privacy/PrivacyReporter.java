// Stand-in for the privacy-compliance SDK (com.lorranex.meta.privacy): it makes the guarded call directly.
package com.lorranex.meta.privacy;

import android.content.Context;

public final class PrivacyReporter {
    private PrivacyReporter() {
    }

    public static void setAgreed(boolean agree, Context context, boolean persist) {
        PrivacyMeta.setAgree(agree, context, persist);
    }
}
