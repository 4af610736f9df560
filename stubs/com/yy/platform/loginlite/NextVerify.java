// Stand-in for the UDB loginlite sign-in SDK (com.yy.platform.loginlite), which no registry serves.
package com.yy.platform.loginlite;

/** A further check the server asks for; the stand-in never asks. */
public class NextVerify {
    public int mStrategy;
    public String mSelectTitle = "";
    public String mData = "";
}
