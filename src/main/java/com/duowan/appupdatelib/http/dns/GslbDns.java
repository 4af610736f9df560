/*
 * Wraps an HTTP DNS service as a single shared instance. initHttpDns creates the service and
 * pre-resolves one host. After that, getIpsByHost resolves names through the service in sync or
 * async mode, depending on dnsType. Until initialization succeeds httpDns stays null and lookups
 * return an empty list, so initHttpDns must run first for any result.
 */
package com.duowan.appupdatelib.http.dns;

import android.content.Context;

import app.logs.LoggerProxy;

import com.yy.gslbsdk.HttpDnsService;
import com.yy.gslbsdk.DnsResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GslbDns {

    /**
     * Null until initHttpDns succeeds; it is public, so callers can also assign it directly.
     */
    public HttpDnsService httpDns = null;
    /**
     * ASYNC by default; any value other than SYNC takes the async path in getIpsByHost.
     */
    public DnsType dnsType = DnsType.ASYNC;

    private GslbDns() {
    }

    /**
     * Enum holder: the JVM creates the one GslbDns when SINGLETON is first used, so construction
     * happens once without explicit locking.
     */
    public enum GslbDnsSingletonEnum {
        SINGLETON;
        private final GslbDns instance;

        GslbDnsSingletonEnum() {
            this.instance = new GslbDns();
        }

        public GslbDns getInstance() {
            return instance;
        }
    }

    public static GslbDns getInstance2() {
        return GslbDnsSingletonEnum.SINGLETON.getInstance();
    }

    /**
     * Returns a new mutable list of IPs on success. It returns an immutable empty list when the
     * service is missing, the result is null or holds no IPs, or the call throws. Elapsed time is
     * logged whenever the lookup returns.
     */
    public List<String> getIpsByHost(String hostname) {
        if (httpDns != null) {
            try {
                long currentTimeMillis = System.currentTimeMillis();

                DnsResult res;
                switch (dnsType) {
                    case SYNC:
                        res = httpDns.getIpsByHost(hostname);
                        break;
                    default:
                        res = httpDns.getIpsByHostAsync(hostname, true);
                        break;
                }

                long costTime = System.currentTimeMillis() - currentTimeMillis;
                LoggerProxy.INSTANCE.i("GslbDns", "gslbdns cost " + costTime);
                if (res != null && res.mIps != null
                        && res.mIps.length > 0) {
                    List<String> result = new ArrayList<>();
                    Collections.addAll(result, res.mIps);

                    LoggerProxy.INSTANCE.i("GslbDns", "hostname:" + hostname + " mDataSource:" +
                            res.mDataSource + " mErrorCode:" + res.mErrorCode + " res.IPList:" +
                            Arrays.asList(res.mIps));
                    return result;
                }

                // Logs the service's error code, or "null" when no result came back at all.
                LoggerProxy.INSTANCE.w("GslbDns", "getIpsByHost error.hostname:"
                        + hostname + " mErrorCode:" + (res != null ? res.mErrorCode : "null"));
            } catch (Exception e) {
                LoggerProxy.INSTANCE.e("GslbDns", e.getMessage());
            }
        }
        return Collections.emptyList();
    }

    public void initHttpDns(Context context) {
        final LoggerProxy logger = LoggerProxy.INSTANCE;
        logger.i("GslbDns", "start init httpdns");
        try {
            // If getService throws, httpDns stays null and later lookups return empty; any
            // exception here is logged, not rethrown.
            httpDns = HttpDnsService.getService(context, "GSLB_APP_ID", null, "");
            logger.i("GslbDns", "start getIpsByHost");
            // Pre-resolve the update host
            httpDns.preResolve("update-server.example", false);
            logger.i("GslbDns", "getIpsByHost finish");
        } catch (Exception e) {
            logger.e("GslbDns", "init httpdns error: " + e.getMessage());
        }
        logger.i("GslbDns", "UpdateHelper init httpdns finish");
    }

}
