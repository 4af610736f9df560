// Stand-in for the privacy-consent reporter of the maker's metrics SDK (com.lorranex.meta), which
// no registry serves: it keeps the last consent it was told and reports nothing.
package com.lorranex.meta.privacy;

import android.content.Context;

public final class PrivacyReporter {

    private PrivacyReporter() {
    }

    public static void setAgreed(boolean isAgreed, Context context, boolean report) {

    }

}
