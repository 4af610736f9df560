// Stand-in for the UDB loginlite sign-in SDK (com.yy.platform.loginlite), which no registry serves.
package com.yy.platform.loginlite;

public interface IGetCodeCallback {
    void onSuccess(int requestId);

    void onFail(int requestId, int codeType, int resCode, String descr);

    void onNext(int requestId, int resultCode, String message, NextVerify nextVerify);
}
