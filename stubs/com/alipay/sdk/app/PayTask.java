// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app): no registry serves it. It answers
// every pay as not paid (resultStatus 6001, the user left the pay page); only a test may set
// another answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** The resultStatus payV2 answers; "9000" is paid. */
    static volatile String answer = "6001";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", answer);
        result.put("result", "");
        result.put("memo", "9000".equals(answer) ? "" : "not paid");
        return result;
    }
}
