// Stand-in for the HTTP-DNS SDK (not served by any registry): it resolves nothing, so callers fall
// back to the system resolver.
package com.yy.gslbsdk;

import android.content.Context;

public class HttpDnsService {
    private static final HttpDnsService INSTANCE = new HttpDnsService();

    public static HttpDnsService 帳(Context context, String appId, Object statistics, String accountId) {
        return INSTANCE;
    }

    /** A synchronous lookup. */
    public u536f 忹(String host) {
        u536f answer = new u536f();
        answer.娬 = -1;
        return answer;
    }

    /** A lookup that may answer from the cache. */
    public u536f 梤(String host, boolean cacheFirst) {
        return 忹(host);
    }

    /** Resolves ahead of time. */
    public u536f 弐(String host, boolean cacheFirst) {
        return 忹(host);
    }
}
