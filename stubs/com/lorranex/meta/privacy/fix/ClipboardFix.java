// Stand-in for the privacy-compliance SDK (com.lorranex.meta.privacy): it makes the guarded call directly.
package com.lorranex.meta.privacy.fix;

import android.content.ClipData;
import android.content.ClipboardManager;

public final class ClipboardFix {
    private ClipboardFix() {
    }

    public static void setPrimaryClip(ClipboardManager manager, ClipData clip) {
        manager.setPrimaryClip(clip);
    }
}
