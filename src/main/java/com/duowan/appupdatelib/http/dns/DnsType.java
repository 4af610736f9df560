package com.duowan.appupdatelib.http.dns;

/** How GslbDns asks the HTTP-DNS service: waiting for the answer (SYNC) or taking the cached one (ASYNC). */
public enum DnsType {
    SYNC, ASYNC
}
