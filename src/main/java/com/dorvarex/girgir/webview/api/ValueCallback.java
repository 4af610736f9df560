package com.dorvarex.girgir.webview.api;

/**
 * Receives the value a script evaluated in the page returns.
 */
public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
