// Stand-in for the X5 web engine SDK (com.tencent.smtt): the value callback of its calls.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
