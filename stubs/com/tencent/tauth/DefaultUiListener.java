// Stand-in for the QQ open SDK's answer listener (the SDK is not served by any registry).
package com.tencent.tauth;

public class DefaultUiListener {
    public void onComplete(Object response) {}

    public void onError(UiError error) {}

    public void onCancel() {}
}
