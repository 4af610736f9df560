/*
 * OkHttp Dns implementation that prefers GslbDns results and falls back to the system resolver
 * when they are empty.
 */
package com.duowan.appupdatelib.http.dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

public class GslbDnsResolver implements Dns {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    public static GslbDnsResolver instance;

    public static GslbDnsResolver getInstance() {
        if (instance == null) {
            instance = new GslbDnsResolver();
        }
        return instance;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        try {
            List<String> ipsByHost = GslbDns.getInstance2().getIpsByHost(hostname);
            if (ipsByHost != null && !ipsByHost.isEmpty()) {
                List<InetAddress> result = new ArrayList<>();
                for (int i = 0; i < ipsByHost.size(); i++) {
                    // Each entry is an IP literal, so getByName parses it without performing
                    // another lookup.
                    InetAddress inetAddress = InetAddress.getByName(ipsByHost.get(i));
                    result.add(inetAddress);
                }
                return result;
            }

            // Fall back to the system resolver when httpdns gives nothing
            return Dns.SYSTEM.lookup(hostname);
        } catch (IllegalArgumentException e) {
            // Turns argument errors into the UnknownHostException that the Dns contract declares.
            throw new UnknownHostException(e.getMessage());
        }
    }
}
