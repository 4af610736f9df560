// Stand-in for the X5 web engine SDK (com.tencent.smtt): no X5 core ships here. Its cookie store
// keeps the cookies in memory, per URL, so the app's cookie sync runs as it would.
package com.tencent.smtt.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public class CookieManager {
    private static final CookieManager INSTANCE = new CookieManager();

    private final Map<String, StringBuilder> cookies = new LinkedHashMap<>();
    private boolean accept = true;

    public static CookieManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setAcceptCookie(boolean accept) {
        this.accept = accept;
    }

    public synchronized void setCookie(String url, String value) {
        if (!accept) return;
        StringBuilder sb = cookies.get(url);
        if (sb == null) {
            sb = new StringBuilder();
            cookies.put(url, sb);
        } else {
            sb.append("; ");
        }
        sb.append(value);
    }

    public synchronized String getCookie(String url) {
        StringBuilder sb = cookies.get(url);
        return sb == null ? null : sb.toString();
    }

    public void removeAllCookies(ValueCallback<Boolean> callback) {
        synchronized (this) {
            cookies.clear();
        }
        if (callback != null) callback.onReceiveValue(true);
    }

    public void flush() {
    }
}
