// Stand-in for the UDB loginlite sign-in SDK (com.yy.platform.loginlite), which no registry serves.
package com.yy.platform.loginlite;

/** How the SDK carries its requests. */
public enum LoginRequestType {
    SERVICE, HTTP
}
