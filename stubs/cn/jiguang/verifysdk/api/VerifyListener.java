// Stand-in for the JVerification one-key login SDK (cn.jiguang.verifysdk), which no registry serves.
// This host has no mobile carrier network, so the stand-in reports one-key verification as
// unavailable: init succeeds, checkVerifyEnable is false, preLogin and loginAuth fail.
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String token, String operator);
}
