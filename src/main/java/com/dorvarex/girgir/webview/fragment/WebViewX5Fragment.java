package com.dorvarex.girgir.webview.fragment;

import android.os.Bundle;

import com.dorvarex.girgir.framework.util.StringUtils;
import com.dorvarex.girgir.webview.WebUrlUtil;

/**
 * The web page fragment used once the X5 engine is ready. It keeps WebViewFragment's page, bridge
 * and title handling; the page is drawn by the WebView of the layout.
 */
public class WebViewX5Fragment extends WebViewFragment {

    public static WebViewX5Fragment newInstance(String url, String data) {
        WebViewX5Fragment web = new WebViewX5Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("load_url", StringUtils.identity(WebUrlUtil.processUrl(url)));
        bundle.putString("load_data", data);
        web.setArguments(bundle);
        return web;
    }

    public static WebViewX5Fragment createInstance(String url, String data) {
        return newInstance(url, data);
    }
}
