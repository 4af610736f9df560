/*
 * Routes SlyBus messages to ActivityBarComponent. messages() declares the two event types it
 * accepts, and handlerMessage unwraps Message.obj and calls the matching handler. The component is
 * held through a weak reference, so messages are dropped once it has been collected. The two type
 * checks do not exclude each other, so an object that is an instance of both types reaches both
 * handlers.
 */
package tv.athena.live.component.business.activitybar;

import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tv.athena.core.sly.SlyBridge;
import tv.athena.service.api.event.BroadcastEvent;
import tv.athena.service.api.event.DataBroadcastEvent;

public class ActivityBarComponent$$SlyBinder implements SlyBridge.IMessageHandler {
    private WeakReference<ActivityBarComponent> target;
    private SlyBridge messageDispatcher;
    ActivityBarComponent$$SlyBinder(ActivityBarComponent target, SlyBridge messageDispatcher){
        this.target = new WeakReference<>(target);
        this.messageDispatcher = messageDispatcher;
    }
    public ArrayList<SlyBridge.MessageEntry> messages() {
        ArrayList<SlyBridge.MessageEntry> list = new ArrayList<>();
        list.add(new SlyBridge.MessageEntry(DataBroadcastEvent.class, true, false, 0L));
        list.add(new SlyBridge.MessageEntry(BroadcastEvent.class, true, false, 0L));
        return list;
    }
    public void handlerMessage(Message msg) {
        ActivityBarComponent tager = target.get();
        if(tager == null) return;
        if(msg.obj instanceof DataBroadcastEvent) {
            tager.onActivityDataBroadcastEvent((DataBroadcastEvent)msg.obj);
        }
        if(msg.obj instanceof BroadcastEvent) {
            tager.onActivityBroadcastEvent((BroadcastEvent)msg.obj);
        }
    }
}
