// Stand-in for the UDB loginlite sign-in SDK (com.yy.platform.loginlite), which no registry serves.
package com.yy.platform.loginlite;

public interface ICreditLoginCallback {
    void onSuccess(int status, YYInfo info);

    void onFail(int status, int codeType, int resCode, String descption);

    void onNext(int status, NextVerify verify);
}
