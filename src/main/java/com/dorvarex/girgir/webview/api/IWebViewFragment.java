/*
 * The contract between a page's host and the fragment that shows it: the JS bridge, the page
 * client, loading, and history.
 */
package com.dorvarex.girgir.webview.api;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

/**
 * A fragment that shows a web page with the JS bridge.
 */
public interface IWebViewFragment {
    /**
     * The fragment itself, for FragmentManager transactions; BaseWebActivity adds this object to
     * its container.
     */
    Fragment getWebViewFragment();

    IWebProxy getWebView();

    void setIJsSupportWebApi(IJsSupportWebApi jsSupportWebApi);

    void setWebViewUIClient(IWebViewUIClient uiClient);

    void addJsApiModule(IJsApiModule jsApiModule);

    void addJsInterface(Object jsInterface, String interfaceName);

    boolean canGoBack();

    void enablePullRefresh(boolean enable);

    void setEnablePullRefresh(boolean enable);

    void invokeJsMethodManual(String methodName, String parameters, String callbackMethodName);

    /**
     * The result arrives through this package's ValueCallback, not the platform's.
     */
    void loadJavaScript(String script, ValueCallback<String> callback);

    void loadUrl(String url);

    void loadUrl(String url, HashMap<String, String> headers);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
