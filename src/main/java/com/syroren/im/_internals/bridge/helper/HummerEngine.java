/*
 * Connects a native messaging layer to the Java SDK. The singleton registers itself as
 * HummerNative's notification listener, and handleNotify turns each numeric message type plus a
 * serialized byte payload into a typed record, using an inner unmarshaller or a MessageCodec
 * parser. Request/response calls such as login, logout and refreshToken first store a
 * RequestCompletion in a static ConcurrentHashMap keyed by RequestKey, then call native. The
 * matching notification removes that entry, using the id decoded from the payload, and completes
 * it through HummerDispatch. Other events go to the registered listener sets on the main queue.
 * All of this state is static and shared by every caller, and createRtcEngine initializes the
 * native side at most once successfully, guarded by the initialized flag.
 */
package com.syroren.im._internals.bridge.helper;

import com.syroren.im.ErrorEnum;
import com.syroren.im.HMR;
import com.syroren.im._internals.bridge.helper.RequestContext.RequestKey;
import com.syroren.im._internals.bridge.helper.Statistics.StatisReporter;
import com.syroren.im._internals.bridge.marshall.Marshallable;
import com.syroren.im._internals.log.Log;
import com.syroren.im._internals.log.LogEntry;
import com.syroren.im._internals.log.LogWriter;
import com.syroren.im._internals.utility.CompletionUtils;
import com.syroren.im._internals.utility.IdGenerator;
import com.syroren.im._internals.utility.RequestCompletion;
import com.syroren.im._internals.utility.RequestTracker;
import com.syroren.im._internals.utility.RichCompletion;
import com.syroren.im.model.auth.TokenProvider;
import com.syroren.im.model.message.TextMessage;
import com.syroren.im.model.option.TokenType;
import com.syroren.im.model.user.UserOnlineStatus;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class HummerEngine implements HummerNative.NotificationListener {

    /**
     * Singleton created lazily by getInstance; creating it is what registers this class with
     * HummerNative for notifications.
     */
    public static HummerEngine instance;

    /**
     * Base for the payload decoders below. Each subclass calls super.unmarshall to load the bytes,
     * then pops fields in wire order and stores one MessageCodec record in result. Callers cast
     * getResult to the record type that subclass builds, so each decoder must be paired with the
     * right cast in handleNotify.
     */
    public class ResultMarshallable extends Marshallable {
        public Object result;

        public Object getResult() {
            return result;
        }
    }

    public class ErrorUnmarshaller extends ResultMarshallable {

        @Override
        public void unmarshall(byte[] serialized) {
            super.unmarshall(serialized);
            // Java evaluates constructor arguments left to right, so the popInt then popString
            // order here is the payload field order: an int code followed by a string message.
            result = new MessageCodec.CodeRecord(popInt(), popString());
        }
    }

    public class ConnectionStateUnmarshaller extends ResultMarshallable {
        @Override
        public void unmarshall(byte[] serialized) {
            super.unmarshall(serialized);
            // Reads two ints and a string; handleConnectionStateChanged uses the two ints as
            // ordinals into HMR.ConnectionState.values().
            result = new MessageCodec.VersionedRecord(popInt(), popInt(), popString());
        }
    }

    public class LoginResultUnmarshaller extends ResultMarshallable {

        @Override
        public void unmarshall(byte[] serialized) {
            super.unmarshall(serialized);
            // Two longs, an int and a string; case 103 uses getId as the request key and
            // getType/getName as the result code and message.
            result = new MessageCodec.ChatRecord(popLong(), popLong(), popInt(), popString());
        }
    }

    public class LoginStatusUnmarshaller extends ResultMarshallable {

        protected LoginStatusUnmarshaller() {
        }

        @Override
        public void unmarshall(byte[] serialized) {
            super.unmarshall(serialized);
            result = new MessageCodec.CountRecord(popInt());
        }
    }

    public class ConnectionMessageUnmarshaller extends ResultMarshallable {

        protected ConnectionMessageUnmarshaller() {
        }

        @Override
        public void unmarshall(byte[] serialized) {
            super.unmarshall(serialized);
            result = new MessageCodec.StringTriple(popString(), popString(), popString());
        }
    }

    public class SyncMessageUnmarshaller extends ResultMarshallable {

        @Override
        public void unmarshall(byte[] serialized) {
            super.unmarshall(serialized);
            // Used for logout results (case 105); there the request key comes from getId2 and the
            // code from getId.
            result = new MessageCodec.UserIdRecord(popLong(), popInt(), popString());
        }
    }

    public class RefreshTokenUnmarshaller extends ResultMarshallable {

        @Override
        public void unmarshall(byte[] serialized) {
            super.unmarshall(serialized);
            // Shared by both refresh-token notifications, 104 and 106, which decode and complete
            // identically.
            result = new MessageCodec.UserTagRecord(popLong(), popInt(), popString());
        }
    }

    public class FetchOnlineStatusUnmarshaller extends ResultMarshallable {

        @Override
        public void unmarshall(byte[] serialized) {
            super.unmarshall(serialized);
            // Its only use here is handleLogInfo, which writes the decoded int code and string
            // message to LogWriter.
            result = new MessageCodec.StatusCodeRecord(popInt(), popString());
        }
    }

    public class ForceOutMessageUnmarshaller extends ResultMarshallable {

        @Override
        public void unmarshall(byte[] serialized) {
            super.unmarshall(serialized);
            // Field order is int, string, long, string; case 202 feeds these into
            // StatisReporter.reportReturnCode2.
            result = new MessageCodec.SessionRecord(popInt(), popString(), popLong(), popString());
        }
    }

    public class KickOutMessageUnmarshaller extends ResultMarshallable {
        @Override
        public void unmarshall(byte[] serialized) {
            super.unmarshall(serialized);
            // Reads a key string followed by a String-to-String map, which case 203 hands to
            // StatisReporter.reportStatistics.
            result = new MessageCodec.KeyValueRecord(popString(), popMap(String.class, String.class));
        }
    }

    /**
     * Kick-out handlers are called synchronously on the notifying thread by handleKickedOut,
     * before any HummerListener is told on the main queue.
     */
    public interface KickOutHandler {
        void onHummerKickedResult(com.syroren.im.Error err);
    }

    /**
     * Auth strategy shared by login (token type), refreshToken (passed to native) and
     * createRtcEngine (default for enableLog). setStrategy can replace it with null; login then
     * falls back to THIRD_USER_TOKEN.
     */
    public static AuthOptions.AuthToken strategy = new AuthOptions.AuthToken();
    /**
     * Set only after HummerNative.init returns a non-negative result, so a failed init leaves it
     * false and a later createRtcEngine call tries again.
     */
    public static boolean initialized = false;

    /**
     * When set, handleTokenInvalid asks it for a fresh token before telling listeners the token
     * expired.
     */
    public static TokenProvider tokenProvider = null;

    /**
     * CopyOnWriteArraySet ignores duplicate listeners and lets notification loops iterate a
     * snapshot. The add methods and the notification loops also lock the same set, so an add waits
     * for a running loop to finish.
     */
    public static final CopyOnWriteArraySet<HMR.TokenInvalidListener> tokenInvalidListeners = new CopyOnWriteArraySet<>();
    public static final CopyOnWriteArraySet<HMR.HummerListener> hummerListeners = new CopyOnWriteArraySet<>();
    public static final CopyOnWriteArraySet<KickOutHandler> kickOutHandlers = new CopyOnWriteArraySet<>();

    /**
     * Pending request callbacks, put before the native call and removed by the matching
     * notification. Lookup builds a new RequestKey from the decoded id, so it relies on
     * RequestKey's equals/hashCode matching keys by that id.
     */
    public static Map<RequestKey, RequestCompletion> loginCallbacks = new ConcurrentHashMap<>();
    public static Map<RequestKey, RequestCompletion> logoutCallbacks = new ConcurrentHashMap<>();
    public static Map<RequestKey, RequestCompletion> refreshTokenCallbacks = new ConcurrentHashMap<>();

    /**
     * Consumed by handleSendP2PMessageResult, which removes the entry for the decoded request id.
     */
    public static final Map<RequestKey, RequestCompletion> sendMessageCallbacks =
            new ConcurrentHashMap<>();

    /**
     * Completions that carry a value; handleFetchOnlineStatusResult removes one and completes it
     * with the decoded set of statuses.
     */
    public static final Map<RequestKey, RichCompletion<Set<UserOnlineStatus>>> onlineStatusCallbacks =
            new ConcurrentHashMap<>();

    public static String generateUuid() {
        return HummerNative.makeUUID();
    }

    public static long getSyncTimestamp() {
        return HummerNative.getSyncTs();
    }

    /**
     * Every new instance registers itself, so getInstance is the way to keep to one registered
     * listener.
     */
    public HummerEngine() {
        HummerNative.registerNotificationListener(this);
    }

    /**
     * Null listeners are ignored. Locking the set makes the add wait for any notification loop
     * that holds the same lock.
     */
    public static void addTokenInvalidListener(HMR.TokenInvalidListener listener) {
        if (listener != null) {
            synchronized (tokenInvalidListeners) {
                tokenInvalidListeners.add(listener);
            }
        }
    }

    /**
     * Forwards a context name, request id and result code to native; called after send and
     * fetch-status results.
     */
    public void reportReturnCode(String context, long requestId, int returnCode) {
        HummerNative.reportReturnCode(context, requestId, returnCode);
    }

    public static void addHummerListener(HMR.HummerListener listener) {
        if (listener != null) {
            synchronized (hummerListeners) {
                hummerListeners.add(listener);
            }
        }
    }

    public static void addKickOutHandler(KickOutHandler handler) {
        if (handler != null) {
            synchronized (kickOutHandlers) {
                kickOutHandlers.add(handler);
            }
        }
    }

    /**
     * Null is ignored; removal locks the set like handleKickedOut, so it cannot interleave with a
     * handler loop.
     */
    public static void removeKickOutHandler(KickOutHandler handler) {
        if (handler != null) {
            synchronized (kickOutHandlers) {
                kickOutHandlers.remove(handler);
            }
        }
    }

    /**
     * logout from remote
     */
    public static long logout(RequestKey requestKey, HMR.Completion completion) {
        // The callback is stored before the native call, so a fast 105 notification can find it.
        // Unlike login, there is no state or current-request check here.
        logoutCallbacks.put(requestKey, new RequestCompletion(requestKey, completion));
        return HummerNative.logout(requestKey.getId());
    }

    /**
     * login, failed at once while closing, closed or no longer the current request
     */
    public static long login(RequestKey requestKey,
                             long id,
                             String name,
                             byte[] token,
                             boolean force,
                             HMR.Completion completion) {
        // Wrapped up front so the same object serves both the native path and the
        // immediate-failure path below.
        RequestCompletion requestCompletion = new RequestCompletion(requestKey, completion);

        // Login goes to native only if the SDK is neither Closing nor Closed and requestKey is
        // still RequestTracker's current request. Otherwise it fails at once and returns 0.
        if (HMR.getState() != HMR.State.Closing && HMR.getState() != HMR.State.Closed
                && RequestTracker.isCurrentRequest(requestKey)) {
            loginCallbacks.put(requestKey, requestCompletion);

            // Reads the static field once, so the null check and getTokenType see the same object
            // even if setStrategy runs concurrently.
            AuthOptions.AuthToken currentStrategy = strategy;
            TokenType tokenType = currentStrategy == null ? TokenType.THIRD_USER_TOKEN : currentStrategy.getTokenType();

            // Returns whatever native login returns; the final outcome arrives later as
            // notification 103.
            return HummerNative.login(requestKey.getId(), id, name, token, tokenType.getType(), force);
        }
        String errorMsg = "Terminal by logout";
        LogEntry entry = LogEntry.of("login2")
                .msg(errorMsg).info("state", HMR.getState());
        // Logged as 0 when there is no current context, so the log always shows both ids.
        RequestKey currentContext = RequestTracker.currentContext;
        Log.i("HummerEngine", entry
                .info("currentContext", currentContext == null ? 0L : currentContext.getId()).info("requestId", requestKey.getId()));
        // The callback was never put into loginCallbacks on this path, so no later 103
        // notification can complete it a second time.
        CompletionUtils.failRequest(requestCompletion, new com.syroren.im.Error(ErrorEnum.BAD_USER_ERROR, errorMsg));
        return 0;
    }

    /**
     * refresh with the given token
     */
    public static long refreshToken(String token, HMR.Completion completion) {
        // Each refresh gets a fresh id from IdGenerator. With a null completion nothing is stored,
        // so the matching 104/106 notification finds no entry and is ignored.
        RequestKey requestKey = new RequestKey(IdGenerator.nextId());
        if (completion != null) {
            RequestCompletion requestCompletion = new RequestCompletion(requestKey, completion);
            refreshTokenCallbacks.put(requestKey, requestCompletion);
        }

        return HummerNative.refreshToken1(requestKey.getId(), token, strategy);
    }

    /**
     * The field is always replaced, even by null, but native is only told about non-null
     * strategies. A null therefore leaves native with the previous key/value.
     */
    public static void setStrategy(AuthOptions.AuthToken strategy) {
        HummerEngine.strategy = strategy;

        if (strategy != null) {
            HummerNative.setStrategy(strategy.getKey(), strategy.getValue());
        }
    }

    public static AuthOptions.AuthToken getStrategy() {
        return strategy;
    }

    /**
     * Synchronized so concurrent first calls create, and register, a single instance.
     */
    public static synchronized HummerEngine getInstance() {
        if (instance == null) {
            instance = new HummerEngine();
        }
        return instance;
    }

    @Override
    public void handleNotify(int messageType, byte[] serialized) {
        try {
            switch (messageType) {
                case 100:
                    handleConnectionStateChanged(serialized);
                    break;

                case 101: {
                    ErrorUnmarshaller unmarshaller = new ErrorUnmarshaller();
                    unmarshaller.unmarshall(serialized);

                    // The cast is valid because ErrorUnmarshaller always stores a CodeRecord.
                    MessageCodec.CodeRecord record = (MessageCodec.CodeRecord) unmarshaller.getResult();

                    handleKickedOut(record.getCode(), record.getMessage());
                    break;
                }

                case 102: {
                    ErrorUnmarshaller unmarshaller = new ErrorUnmarshaller();
                    unmarshaller.unmarshall(serialized);

                    MessageCodec.CodeRecord record = (MessageCodec.CodeRecord) unmarshaller.getResult();

                    // Turns the code and message into an Error and starts the token recovery path
                    // in handleTokenInvalid.
                    handleTokenInvalid(new com.syroren.im.Error(record.getCode(), record.getMessage()));
                    break;
                }

                case 103:
                    // The payload is decoded only while some login is pending. If no entry matches
                    // the decoded id, remove yields null, which is passed on to completeVoid as
                    // is.
                    if (!loginCallbacks.isEmpty()) {
                        LoginResultUnmarshaller unmarshaller = new LoginResultUnmarshaller();
                        unmarshaller.unmarshall(serialized);

                        MessageCodec.ChatRecord record = (MessageCodec.ChatRecord) unmarshaller.getResult();

                        RequestKey requestKey = new RequestKey(record.getId());
                        // Removing before completing means a given login callback is completed at
                        // most once through this path.
                        HummerDispatch.completeVoid(loginCallbacks.remove(requestKey),
                                record.getType(), record.getName());
                    }
                    break;

                case 104:
                    handleRefreshTokenResult(serialized);
                    break;

                case 105:
                    if (!logoutCallbacks.isEmpty()) {
                        SyncMessageUnmarshaller unmarshaller = new SyncMessageUnmarshaller();
                        unmarshaller.unmarshall(serialized);

                        MessageCodec.UserIdRecord record = (MessageCodec.UserIdRecord) unmarshaller.getResult();

                        // Unlike login, the request id here comes from getId2, and getId is passed
                        // as the result code.
                        RequestKey requestKey = new RequestKey(record.getId2());
                        HummerDispatch.completeVoid(logoutCallbacks.remove(requestKey),
                                record.getId(), record.getName());
                    }
                    break;

                case 106:
                    // Same decoding and completion as 104, against the same refreshTokenCallbacks
                    // map.
                    handleRefreshTokenStatus(serialized);
                    break;

                case 107:
                    handleTokenWillExpire(serialized);
                    break;

                case 160:
                    handleSendP2PMessageResult(serialized);
                    break;

                case 161:
                    handleFetchOnlineStatusResult(serialized);
                    break;

                case 186:
                    handleP2PMessageReceived(serialized);
                    break;

                case 202: {
                    ForceOutMessageUnmarshaller unmarshaller = new ForceOutMessageUnmarshaller();
                    unmarshaller.unmarshall(serialized);

                    MessageCodec.SessionRecord record = (MessageCodec.SessionRecord) unmarshaller.getResult();

                    // "/And" is appended to the decoded name before reporting; the long and the
                    // trailing string go through unchanged.
                    StatisReporter.reportReturnCode2(record.getCode(), record.getName() + "/And", record.getTime(), record.getText());
                    break;
                }

                case 203: {
                    KickOutMessageUnmarshaller unmarshaller = new KickOutMessageUnmarshaller();
                    unmarshaller.unmarshall(serialized);

                    MessageCodec.KeyValueRecord record = (MessageCodec.KeyValueRecord) unmarshaller.getResult();

                    StatisReporter.reportStatistics(record.getKey(), record.getValues());
                    break;
                }

                default:
                    break;
            }
        } catch (Exception e) {
            Log.e("HummerEngine", "handleNotify | type: " + messageType + ", err: " + e.getMessage());
        }
    }

    /**
     * Recovery order: with a provider that returns non-empty bytes, try refreshToken. If that
     * refresh fails, report the refresh error. If the provider returns null or empty bytes, or
     * there is no provider, report the original error. notifyPreviousTokenExpired only reaches
     * listeners for the expired-token code.
     */
    public final void handleTokenInvalid(com.syroren.im.Error error) {
        TokenProvider provider = tokenProvider;
        if (provider != null) {
            // Asks the provider for a token for the current user's id.
            byte[] bytes = provider.getToken(HMR.getCurrentUser().getId());
            if (bytes != null && bytes.length > 0) {
                // new String(bytes) decodes with the platform default charset.
                String userToken = new String(bytes);
                refreshToken(userToken, new HMR.Completion() {
                    @Override
                    public void onSuccess() {
                        Log.i("HummerEngine", "refreshToken1 succeed by tokenProvider!");
                    }

                    @Override
                    public void onFailed(com.syroren.im.Error e) {
                        notifyPreviousTokenExpired(e);
                    }
                });
            } else {
                Log.e("HummerEngine", "getToken is invalid by tokenProvider!");
                notifyPreviousTokenExpired(error);
            }
        } else {
            notifyPreviousTokenExpired(error);
        }
    }

    public final void handleTokenWillExpire(byte[] serialized) {
        // The payload is not read; each HummerListener just gets onHummerTokenWillExpired on the
        // main queue.
        HummerDispatch.runOnMainQueue(new HummerDispatch.RunOutActionVisitor() {
            @Override
            public void visit() {
                synchronized (hummerListeners) {
                    for (HMR.HummerListener guest : hummerListeners) {
                        guest.onHummerTokenWillExpired();
                    }
                }
            }
        });
    }

    public void handleLogInfo(final byte[] serialized) {
        // Decoding and writing happen on the background queue, so the caller does not wait for the
        // log write.
        HummerDispatch.runOnBackgroundQueue(new HummerDispatch.RunOutActionVisitor() {
            @Override
            public void visit() {
                FetchOnlineStatusUnmarshaller unmarshaller = new FetchOnlineStatusUnmarshaller();
                unmarshaller.unmarshall(serialized);

                MessageCodec.StatusCodeRecord record = (MessageCodec.StatusCodeRecord) unmarshaller.getResult();

                LogWriter.getInstance().write(record.getCode(), record.getMessage());
            }
        });
    }

    public final void notifyPreviousTokenExpired(final com.syroren.im.Error error) {
        Log.i("HummerEngine", "notifyPreviousTokenExpired, errCode: " + error.code);
        // Any other error code is only logged. For the expired code, each listener gets
        // onHummerTokenInvalid(EXPIRED, desc) and then onHummerPreviousTokenExpired, in that
        // order.
        if (error.code == ErrorEnum.EXPIRED_TOKEN_EXCEPTION.getCode()) {
            HummerDispatch.runOnMainQueue(new HummerDispatch.RunOutActionVisitor() {
                @Override
                public void visit() {
                    synchronized (tokenInvalidListeners) {
                        for (HMR.TokenInvalidListener guest : tokenInvalidListeners) {
                            guest.onHummerTokenInvalid(HMR.TokenInvalidCode.EXPIRED, error.desc);
                            guest.onHummerPreviousTokenExpired();
                        }
                    }
                }
            });
        }
    }

    public final void handleKickedOut(final int code, final String message) {
        // Each handler gets its own new Error built from the same code and message, and runs on
        // the caller's thread while the set is locked.
        synchronized (kickOutHandlers) {
            for (KickOutHandler handler : kickOutHandlers) {
                handler.onHummerKickedResult(new com.syroren.im.Error(code, message));
            }
        }
        // Listeners are told afterwards and asynchronously, so every kick-out handler has been
        // called before any onForceoutOffline is queued.
        HummerDispatch.runOnMainQueue(new HummerDispatch.RunOutActionVisitor() {
            @Override
            public void visit() {
                synchronized (hummerListeners) {
                    for (HMR.HummerListener guest : hummerListeners) {
                        guest.onForceoutOffline(code, message);
                    }
                }
            }
        });
    }

    public final void handleRefreshTokenResult(byte[] serialized) {
        // Skips decoding when no refresh is pending; otherwise completes the entry keyed by the
        // decoded id.
        if (!refreshTokenCallbacks.isEmpty()) {
            RefreshTokenUnmarshaller unmarshaller = new RefreshTokenUnmarshaller();
            unmarshaller.unmarshall(serialized);

            MessageCodec.UserTagRecord record = (MessageCodec.UserTagRecord) unmarshaller.getResult();

            RequestKey requestKey = new RequestKey(record.getId());
            HummerDispatch.completeVoid(refreshTokenCallbacks.remove(requestKey),
                    record.getType(), record.getName());
        }
    }

    public final void handleRefreshTokenStatus(byte[] serialized) {
        // Same handling as handleRefreshTokenResult.
        if (!refreshTokenCallbacks.isEmpty()) {
            RefreshTokenUnmarshaller unmarshaller = new RefreshTokenUnmarshaller();
            unmarshaller.unmarshall(serialized);

            MessageCodec.UserTagRecord record = (MessageCodec.UserTagRecord) unmarshaller.getResult();

            RequestKey requestKey = new RequestKey(record.getId());
            HummerDispatch.completeVoid(refreshTokenCallbacks.remove(requestKey),
                    record.getType(), record.getName());
        }
    }

    public final void handleP2PMessageReceived(byte[] serialized) {
        MessageCodec.PeerMessageParser parser = new MessageCodec.PeerMessageParser();
        parser.unmarshall(serialized);

        final MessageCodec.PeerMessageResult peerMessageResult = parser.getResult();
        // A message whose content failed to decode is logged and dropped before anything is
        // queued.
        if (peerMessageResult.getContent() == null) {
            Log.e("HummerEngine", "handleOnP2PMessageReceived | message is null");
            return;
        }

        HummerDispatch.runOnMainQueue(new HummerDispatch.RunOutActionVisitor() {
            @Override
            public void visit() {
                synchronized (hummerListeners) {
                    for (HMR.HummerListener guest : hummerListeners) {
                        // Only TextMessage content reaches listeners; any other content type
                        // passes silently.
                        if (peerMessageResult.getContent() instanceof TextMessage) {
                            guest.onP2PTextMessageReceived(peerMessageResult.getSender(),
                                    (TextMessage) peerMessageResult.getContent());
                        }
                    }
                }
            }
        });
    }

    public final void handleSendP2PMessageResult(byte[] serialized) {
        MessageCodec.KeyedRecordParser parser = new MessageCodec.KeyedRecordParser();
        parser.unmarshall(serialized);

        MessageCodec.KeyedRecord record = parser.getResult();

        RequestKey requestKey = new RequestKey(record.getId());
        // Completes the send callback with the decoded code and message, then reports the same id
        // and code as "HMRSendP2PMessage".
        HummerDispatch.completeVoid(sendMessageCallbacks.remove(requestKey),
                record.getType(), record.getName());

        reportReturnCode("HMRSendP2PMessage", record.getId(), record.getType());
    }

    public final void handleFetchOnlineStatusResult(byte[] serialized) {
        MessageCodec.OnlineStatusParser parser = new MessageCodec.OnlineStatusParser();
        parser.unmarshall(serialized);

        MessageCodec.OnlineStatusResult onlineStatusResult = parser.getResult();

        RequestKey requestKey = new RequestKey(onlineStatusResult.getId());
        // Completes with the decoded status set plus code and message, then reports the result
        // under "HMRFetchUserOnlineStatus".
        HummerDispatch.completeWithValue(onlineStatusCallbacks.remove(requestKey),
                onlineStatusResult.getOnlineStatuses(), onlineStatusResult.getCode(), onlineStatusResult.getMessage());

        reportReturnCode("HMRFetchUserOnlineStatus", onlineStatusResult.getId(), onlineStatusResult.getCode());
    }

    public final void handleConnectionStateChanged(byte[] serialized) {
        ConnectionStateUnmarshaller unmarshaller = new ConnectionStateUnmarshaller();
        unmarshaller.unmarshall(serialized);

        final MessageCodec.VersionedRecord record = (MessageCodec.VersionedRecord) unmarshaller.getResult();

        HummerDispatch.runOnMainQueue(new HummerDispatch.RunOutActionVisitor() {
            @Override
            public void visit() {
                synchronized (hummerListeners) {
                    for (HMR.HummerListener guest : hummerListeners) {
                        // Decoded ints are used as enum ordinals, for example a value of 2 selects
                        // values()[2], the third declared ConnectionState. The getMinor value is
                        // passed first and getMajor second.
                        guest.onConnectionStateChanged(HMR.ConnectionState.values()[record.getMinor()],
                                HMR.ConnectionState.values()[record.getMajor()], record.getLabel());
                    }
                }
            }
        });
    }

    /**
     * Locks this instance so concurrent calls cannot run init twice. A null enableLog falls back
     * to strategy.isEnabled(), and a null isNewRtcEngine falls back to false.
     */
    public void createRtcEngine(long maxMsgCount, Boolean enableLog, Boolean isNewRtcEngine) {
        synchronized (this) {
            if(!initialized) {
                // The logger is installed and debug switched off on every attempt, before init, so
                // init's own logging goes through LogWriter.
                Log.setLogger(LogWriter.getInstance());
                LogWriter.getInstance().setDebug(false);
                long initResult = HummerNative.init(maxMsgCount, "",
                        null != enableLog ? enableLog : strategy.isEnabled(),
                        null != isNewRtcEngine ? isNewRtcEngine : false);

                Log.i("HummerEngine", "createRtcEngine | init end");
                // A negative result only logs; initialized stays false, so the next call runs init
                // again.
                if (initResult < 0) {
                    Log.e("HummerEngine", "createRtcEngine | init failed");

                } else {
                    initialized = true;
                }
            }
        }
    }
}
