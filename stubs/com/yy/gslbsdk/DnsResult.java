// Stand-in for the HTTP-DNS SDK's lookup answer (the SDK is not served by any registry):
// the addresses, where they came from, the error code.
package com.yy.gslbsdk;

public class DnsResult {
    public String[] mIps = new String[0];
    public int mDataSource = 0;
    public int mErrorCode = 0;
}
