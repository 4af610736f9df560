package com.dorvarex.girgir.webview.api;

import org.jetbrains.annotations.Nullable;

/**
 * The few WebView calls a page's host makes, whichever engine draws the page.
 */
public interface IWebProxy {
    void goBack();

    void loadUrl(@Nullable String url);

    void removeJavascriptInterface(@Nullable String name);

    boolean canGoBack();

    @Nullable
    String getUrl();
}
