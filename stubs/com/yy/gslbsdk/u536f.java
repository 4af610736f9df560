// Stand-in for the HTTP-DNS SDK's lookup answer (the SDK is not served by any registry):
// 弐 the addresses, 忹 where they came from, 娬 the error code.
package com.yy.gslbsdk;

public class u536f {
    public String[] 弐 = new String[0];
    public int 忹 = 0;
    public int 娬 = 0;
}
