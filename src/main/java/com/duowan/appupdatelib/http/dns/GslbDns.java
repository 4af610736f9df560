package com.duowan.appupdatelib.http.dns;

import android.content.Context;

import app.logs.LoggerProxy;

import com.yy.gslbsdk.HttpDnsService;
import com.yy.gslbsdk.u536f;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GslbDns {

    public HttpDnsService httpDns = null;
    public DnsType dnsType = DnsType.ASYNC;

    private GslbDns() {
    }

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

    public List<String> getIpsByHost(String hostname) {
        if (httpDns != null) {
            try {
                long currentTimeMillis = System.currentTimeMillis();

                u536f res;
                switch (dnsType) {
                    case SYNC:
                        res = httpDns.忹(hostname);
                        break;
                    default:
                        res = httpDns.梤(hostname, true);
                        break;
                }

                long costTime = System.currentTimeMillis() - currentTimeMillis;
                LoggerProxy.INSTANCE.i("GslbDns", "gslbdns cost " + costTime);
                if (res != null && res.弐 != null
                        && res.弐.length > 0) {
                    List<String> result = new ArrayList<>();
                    Collections.addAll(result, res.弐);

                    LoggerProxy.INSTANCE.i("GslbDns", "hostname:" + hostname + " mDataSource:" +
                            res.忹 + " mErrorCode:" + res.娬 + " res.IPList:" +
                            Arrays.asList(res.弐));
                    return result;
                }

                LoggerProxy.INSTANCE.w("GslbDns", "getIpsByHost error.hostname:"
                        + hostname + " mErrorCode:" + (res != null ? res.娬 : "null"));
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
            httpDns = HttpDnsService.帳(context, "GSLB_APP_ID", null, "");
            logger.i("GslbDns", "start getIpsByHost");
            // Pre-resolve the update host
            httpDns.弐("update-server.example", false);
            logger.i("GslbDns", "getIpsByHost finish");
        } catch (Exception e) {
            logger.e("GslbDns", "init httpdns error: " + e.getMessage());
        }
        logger.i("GslbDns", "UpdateHelper init httpdns finish");
    }

}
