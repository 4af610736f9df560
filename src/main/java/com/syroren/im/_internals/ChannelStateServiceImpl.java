/*
 * Tracks the connection state of the native channel for callers. After initService registers this
 * object with HummerNative, each notification of type 100 is decoded into a VersionedRecord. The
 * record is handed through HummerDispatch.runOut to every registered ChannelStateListener, with
 * both codes mapped by parseChannelState. getState asks the native layer synchronously under a
 * fresh request id. Listeners live in one static set shared by all instances, and every access to
 * it here synchronizes on that set.
 */
package com.syroren.im._internals;

import androidx.annotation.NonNull;

import com.syroren.im._internals.bridge.helper.HummerDispatch;
import com.syroren.im._internals.bridge.helper.HummerNative;
import com.syroren.im._internals.bridge.helper.MessageCodec;
import com.syroren.im._internals.bridge.marshall.Marshallable;
import com.syroren.im._internals.log.Log;
import com.syroren.im._internals.utility.CompletionUtils;
import com.syroren.im._internals.utility.IdGenerator;
import com.syroren.im._internals.utility.RequestCompletion;
import com.syroren.im._internals.utility.RequestTracker;
import com.syroren.im._internals.utility.ServiceProvider;
import com.syroren.im.service.ChannelStateService;

import java.util.HashSet;
import java.util.Set;

import request.RequestKey;

public class ChannelStateServiceImpl implements ChannelStateService, ServiceProvider.Service, HummerNative.NotificationListener {

  /**
   * Static, so a listener added through any instance is notified by every instance that receives a
   * notification.
   */
  public static final Set<ChannelStateListener> listeners = new HashSet<>();


  public ChannelStateServiceImpl() {}

  @Override
  public void initService() {
    HummerNative.registerNotificationListener(this);
  }

  @Override
  public void openService(@NonNull RequestCompletion completion) {
    CompletionUtils.succeedRequest(completion);
  }

  @Override
  public void closeService() {}

  @Override
  public int serviceSort() {
    return 0;
  }

  public class ChannelStateNotification extends Marshallable {
    public Object payload;

    public ChannelStateNotification() {}

    @Override
    public void unmarshall(byte[] data) {
      super.unmarshall(data);
      // The base unmarshall runs first, then two ints and a string are read in that order, which
      // must match the encoded notification body.
      payload = new MessageCodec.VersionedRecord(popInt(), popInt(), popString());
    }

    public Object getPayload() {
      return payload;
    }
  }

  /**
   * Raw-typed accessor over the same static set; dispatchNotification casts it back to
   * Set<ChannelStateListener> and locks on it.
   */
  public static Set getListeners() {
    return listeners;
  }

  @Override
  public void handleNotify(int type, byte[] data) {

    // Other notification types are ignored, and an exception while decoding is logged here and not
    // passed back to the native caller.
    if (type == 100) {
      try { dispatchNotification(data); } catch (Exception e) {
        Log.error("ChannelStateServiceImpl", "handleNotify | type: " + type + ", err: " + e.getMessage());
      }
    }
  }

  public final void dispatchNotification(byte[] body) {
    ChannelStateNotification notification = new ChannelStateNotification();
    notification.unmarshall(body);
    MessageCodec.VersionedRecord record = (MessageCodec.VersionedRecord)notification.getPayload();

    HummerDispatch.runOut(new HummerDispatch.RunOutActionVisitor() {

      @Override
      public void visit() {
        synchronized (getListeners()) {
          // Iterates over a copy, so a listener that adds or removes listeners during its callback
          // does not change the set being looped over.
          for (ChannelStateListener listener: new HashSet<ChannelStateListener>((Set<ChannelStateListener>)getListeners())) {
            // The record's minor code is passed as the first state and its major code as the
            // second.
            listener.onUpdateChannelState(toChannelState(record.getMinor()), toChannelState(record.getMajor()));
          }
        }

      }
    });
  }

  @Override
  public void addChannelStateListener(@NonNull ChannelStateListener listener) {
    long startTime = RequestTracker.now();

    // The call is reported as successful before the null check, so a null listener is still
    // reported even though nothing is added.
    RequestTracker.reportSuccess("HMRAddChannelStateListener", startTime);

    if (listener != null) {
      synchronized (listeners) {
        listeners.add(listener);
      }
    }
  }

  @Override
  public void removeChannelStateListener(@NonNull ChannelStateListener listener) {
    long startTime = RequestTracker.now();

    RequestTracker.reportSuccess("HMRRemoveChannelStateListener", startTime);

    if (listener != null) {
      synchronized (listeners) {
        listeners.remove(listener);
      }
    }
  }

  @Override
  public ChannelState getState() {
    long startTime = RequestTracker.now();

    // Synchronous native query keyed by a new id from IdGenerator; the raw integer code is mapped
    // to the enum afterwards.
    int state = HummerNative.getState((new RequestKey(IdGenerator.nextId())).getId());

    ChannelState channelState = parseChannelState(state);

    RequestTracker.reportSuccess("HMRGetChannelState", startTime);

    return channelState;
  }

  public static ChannelState toChannelState(int state) {
    return parseChannelState(state);
  }

  // Maps the native channel state code to the public enum
  public static ChannelState parseChannelState(int state) {
    // Example: code 3 gives Connecting and 4 gives Connected, while 0, 1 and any unlisted code
    // such as -1 or 5 fall back to Disconnected.
    switch (state) {
      case 0:
      case 1:
        return ChannelState.Disconnected;
      case 2:
      case 3:
        return ChannelState.Connecting;
      case 4:
        return ChannelState.Connected;
      default:
        return ChannelState.Disconnected;
    }
  }

}
