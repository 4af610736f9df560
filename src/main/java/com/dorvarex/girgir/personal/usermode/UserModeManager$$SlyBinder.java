/*
 * Passes LogoutEvent messages from a SlyBridge dispatcher to UserModeManager.onLogoutSuccess. The
 * manager is held only weakly, so messages that arrive after it is collected are dropped.
 * messages() tells the dispatcher which event type to send here, and handlerMessage checks the
 * payload type before it calls the manager.
 */
package com.dorvarex.girgir.personal.usermode;

import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import event.LogoutEvent;

import tv.athena.core.sly.SlyBridge;

/**
 * 消息绑定器，用来处理标注了{@link tv.athena.annotation.MessageBinding}注解的回调函数
 *
 * @see tv.athena.annotation.MessageBinding
 */
public class UserModeManager$$SlyBinder implements SlyBridge.IMessageHandler {

    /**
     * Weak so this binder does not keep the manager alive; handlerMessage checks for null on each
     * message.
     */
    private WeakReference<UserModeManager> target;
    private SlyBridge messageDispatcher;

    public UserModeManager$$SlyBinder(UserModeManager target, SlyBridge messageDispatcher) {
        this.target = new WeakReference(target);
        this.messageDispatcher = messageDispatcher;
    }

    @Override
    public void handlerMessage(Message msg) {
        UserModeManager target = this.target.get();
        if (target == null) {
            return;
        }
        final Object ext = msg.obj;
        // Only LogoutEvent payloads are acted on; any other msg.obj is ignored.
        if (ext instanceof LogoutEvent) {
            LogoutEvent event = (LogoutEvent) ext;
            target.onLogoutSuccess(event);
            return;
        }
    }

    @Override
    public ArrayList<SlyBridge.Subscription> messages() {
        ArrayList<SlyBridge.Subscription> ouput = new ArrayList<>();
        // The only subscription declared; a new event type needs both an entry here and a matching
        // branch in handlerMessage.
        ouput.add(new SlyBridge.Subscription(LogoutEvent.class, true, false, 0L));
        return ouput;
    }
}
