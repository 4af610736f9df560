// Stand-in for the UDB loginlite sign-in SDK (com.yy.platform.loginlite), which no registry serves.
package com.yy.platform.loginlite;

/** The signed-in user the SDK hands back. */
public class YYInfo {
    public long mUid;
    public long mUno;
    public boolean mIsNewUser;
    public String mobileMask = "";
    public String mCredit = "";
}
