/*
 * Delivers bus messages to a WebViewFragment without keeping the fragment alive. The fragment is
 * held only through a weak reference. messages() subscribes to the single NetworkConnectEvent
 * type, and handlerMessage passes each matching payload to onNetworkChange.
 */
package com.dorvarex.girgir.webview.fragment;

import android.os.Message;

import com.dorvarex.girgir.framework.messages.NetworkConnectEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

public class WebViewFragment$$SlyBinder implements SlyBridge.IMessageHandler {
    private WeakReference<WebViewFragment> target;

    private SlyBridge messageDispatcher;

    public WebViewFragment$$SlyBinder(WebViewFragment target, SlyBridge messageDispatcher) {
        this.target = new WeakReference<WebViewFragment>(target);
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public void handlerMessage(Message msg) {
        // Once the fragment has been collected, get() returns null and the message is dropped
        // without effect.
        WebViewFragment webViewFragment = this.target.get();
        if (webViewFragment == null) {
            return;
        }
        Object obj = msg.obj;
        if (obj instanceof NetworkConnectEvent) {
            webViewFragment.onNetworkChange((com.dorvarex.girgir.framework.messages.NetworkConnectEvent) obj);
        }
    }

    @Override
    public ArrayList<SlyBridge.Subscription> messages() {
        ArrayList<SlyBridge.Subscription> subscriptions = new ArrayList<>();
        // The boolean and long flags are passed to SlyBridge.Subscription as given; their meaning
        // is defined by that class.
        subscriptions.add(new SlyBridge.Subscription(com.dorvarex.girgir.framework.messages.NetworkConnectEvent.class, true, false, 0L));
        return subscriptions;
    }
}
