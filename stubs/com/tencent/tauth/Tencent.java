// Stand-in for the QQ open SDK's entry (the SDK is not served by any registry): a share to QQ is
// taken at once, kept in SHARED, and answered complete.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tencent {
    /** The params of each share handed to the stand-in, in order. */
    public static final List<Bundle> SHARED = Collections.synchronizedList(new ArrayList<>());

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, DefaultUiListener listener) {
        SHARED.add(params);
        if (listener != null) listener.onComplete(null);
    }

    public static boolean handleResultData(Intent data, DefaultUiListener listener) {
        return false;
    }
}
