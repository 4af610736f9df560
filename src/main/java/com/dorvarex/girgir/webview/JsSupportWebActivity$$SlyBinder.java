/*
 * Binds a JsSupportWebActivity to a SlyBridge dispatcher. messages() declares one subscription,
 * for Svc.ServiceSimpleProtocolInfo, and handlerMessage passes each message whose payload has that
 * type to the activity's handleUnicast. The activity is held only through a WeakReference, so the
 * binder does not keep it alive.
 */
package com.dorvarex.girgir.webview;

import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;

import tv.athena.service.api.Svc;

public class JsSupportWebActivity$$SlyBinder implements SlyBridge.IMessageHandler {

    private SlyBridge messageDispatcher;
    private WeakReference<JsSupportWebActivity> target;

    public JsSupportWebActivity$$SlyBinder(JsSupportWebActivity target, SlyBridge dispatcher) {
        this.target = new WeakReference<>(target);
        this.messageDispatcher = dispatcher;
    }

    @Override
    public void handlerMessage(Message msg) {
        final JsSupportWebActivity act = this.target.get();
        // A cleared reference means the activity is gone, so the message is dropped.
        if (act == null) {
            return;
        }
        Object message = msg.obj;
        if (message instanceof Svc.ServiceSimpleProtocolInfo) {
            act.handleUnicast((Svc.ServiceSimpleProtocolInfo)message);
        }
    }

    @Override
    public ArrayList<SlyBridge.Subscription> messages() {
        ArrayList<SlyBridge.Subscription> subscriptions = new ArrayList<>();
        subscriptions.add(new SlyBridge.Subscription(Svc.ServiceSimpleProtocolInfo.class, true, false, 0L));
        return subscriptions;
    }
}
