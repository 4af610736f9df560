// Stand-in for the UDB loginlite sign-in SDK (com.yy.platform.loginlite), which no registry serves.
package com.yy.platform.loginlite;

public interface IThirdLoginCallback {
    void onSuccess(int status, ThirdInfo thirdInfo);

    void onFail(int status, int codeType, int resCode, String resDesc, String stoken);
}
