// Stand-in for the UDB loginlite sign-in SDK (com.yy.platform.loginlite), which no registry serves.
package com.yy.platform.loginlite;

/** The user of a third-party sign-in, as the SDK hands it back. */
public class ThirdInfo {
    public long mUid;
    public long mUno;
    public boolean mIsNewUser;
    public String mThirdInfo = "";
    public String mChannel = "";
    public String mCredit = "";
    public String mBizParam = "";
    public String mExt = "";
}
