// Stand-in for the UDB loginlite sign-in SDK (com.yy.platform.loginlite), which no registry serves.
package com.yy.platform.loginlite;

import com.irpcservice.IRPCService;

/** SDK settings: the transport, and the long-lived connection it uses. */
public class AuthConfig {
    public LoginRequestType requestType = LoginRequestType.SERVICE;
    public IRPCService rpcService;

    public AuthConfig() {
    }

    public AuthConfig(LoginRequestType requestType, IRPCService rpcService) {
        this.requestType = requestType;
        this.rpcService = rpcService;
    }
}
