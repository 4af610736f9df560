// Stand-in for the HTTP-DNS SDK (not served by any registry): it resolves nothing, so callers fall
// back to the system resolver.
package com.yy.gslbsdk;

import android.content.Context;

public class HttpDnsService {
    private static final HttpDnsService INSTANCE = new HttpDnsService();

    public static HttpDnsService getService(Context context, String appId, Object statistics, String accountId) {
        return INSTANCE;
    }

    /** A synchronous lookup. */
    public DnsResult getIpsByHost(String host) {
        DnsResult answer = new DnsResult();
        answer.mErrorCode = -1;
        return answer;
    }

    /** A lookup that may answer from the cache. */
    public DnsResult getIpsByHostAsync(String host, boolean cacheFirst) {
        return getIpsByHost(host);
    }

    /** Resolves ahead of time. */
    public DnsResult preResolve(String host, boolean cacheFirst) {
        return getIpsByHost(host);
    }
}
