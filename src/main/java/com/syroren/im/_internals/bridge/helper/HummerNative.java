/*
 * Bridges Java calls to a native library: most operations wrap their arguments in a packet,
 * serialize it into a pooled buffer and hand the bytes with the packet's type code to one native
 * entry point, returning its long result. init follows the same pattern but goes to its own native
 * entry, and a few query methods call dedicated natives directly. In the other direction,
 * notificationCallback receives a type code and raw bytes; code 108 goes to the engine's log
 * handler and every other code is fanned out to the listeners added through
 * registerNotificationListener. The listener set is static and shared by all callers.
 */
package com.syroren.im._internals.bridge.helper;

import android.util.Log;

import com.syroren.im._internals.ChatServiceImpl;
import com.syroren.im.model.chat.Message;
import com.syroren.im.model.chat.MessageOptions;
import com.syroren.im.model.message.TextMessage;
import com.syroren.im.model.option.FetchStrategy;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * @desc HummerNative: 桥梁类
 * - 封装Native接口
 * - 请求和响应的数据绑定
 * - 数据分发
 */
public class HummerNative {
    /**
     * Receives every notification except type 108, with the payload bytes undecoded; each listener
     * gets every type and has to filter what it handles.
     */
    public interface NotificationListener {
        void handleNotify(int type, byte[] data);
    }

    private static final String TAG = "HummerNativeJ";

    // 监听者集合，同时作为注册/分发的锁
    private static final Set<NotificationListener> mNotificationListeners = new CopyOnWriteArraySet<>();

    static {
        // A failed library load is caught and only logged, so the class still initializes; any
        // native method called afterwards then throws UnsatisfiedLinkError instead.
        try {
            System.loadLibrary("core");
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Log.e(HummerNative.TAG, "load core sdk failed!");
        }
    }
    /**
     * Serializes the startup flags the same way sdkProcess does, but passes them to nativeInit
     * without a type code and returns its value unchanged.
     */
    public static long init(long uid, String token, boolean isCachePreloadEnabled, boolean mp) {
        PacketBuffers.Writable packet = new ChatPackets.FlagsPacket(uid, token, isCachePreloadEnabled, mp);
        PacketBuffers.Buffer buffer = new PacketBuffers.Buffer(4096, PacketBuffers.Pools.getShared());
        byte[] bytes = packet.write(buffer);
        long res = nativeInit(bytes);
        buffer.freeBuffer();
        return res;
    }

    public static native TextMessage nativeCreateTextMessage(String data);

    public static native long nativeRemoveMemberListener();

    public static native long nativeRemoveMessageListener();

    public static native long nativeRemoveRoomListener();

    public static native long nativeAddMessageListener();

    public static native long nativeAddMemberListener();

    public static native long nativeStartReceiveIMMessage(long uid);

    public static native long nativeSdkProcess(int type, byte[] data);

    public static long login(long handle, long uid, String token, byte[] payload, int type, boolean flag) {
        return sdkProcess(new ChatPackets.MediaUploadPacket(handle, uid, token, payload, type, flag));
    }

    public static long logout(long uid) {
        return HummerNative.sdkProcess(new ChatPackets.LongPacket(uid));
    }

    public static void notificationCallback(int type, byte[] bArray) {
        // Type 108 is consumed here and never reaches the registered listeners.
        if (type == 108) {
            HummerEngine.getInstance().handleLogInfo(bArray);
            return;
        }
        // 分发给各个模块的listener
        synchronized (mNotificationListeners) {
            // Listeners run on the calling thread while the set's lock is held, so a slow listener
            // delays the rest and blocks registration; an exception from one stops delivery to
            // those after it.
            for (NotificationListener listener : mNotificationListeners) {
                listener.handleNotify(type, bArray);
            }
        }
    }

    public static long refreshToken(long uid, String appId, TokenTypes.AuthToken token) {
        return sdkProcess(new ChatPackets.TokenStringPacket(uid, appId, token));
    }
    public static long refreshToken1(long uid, String appId, TokenTypes.AuthToken token) {
        ChatPackets.BasePacket basePacket = new ChatPackets.TokenStringPacket(uid, appId, token);
        // Replaces whatever type code TokenStringPacket sets, so the same payload as refreshToken
        // goes out under code 202.
        basePacket.type2 = 202;
        return sdkProcess(basePacket);
    }
    /**
     * Null is ignored; the set keeps one entry per equal listener, so registering the same
     * listener twice still delivers each notification once.
     */
    public static void registerNotificationListener(NotificationListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (mNotificationListeners) {
            mNotificationListeners.add(listener);
        }
    }

    /**
     * Central send path: a buffer built with 4096 and the shared pool receives the packet's bytes,
     * the native call gets getType2() with them, and the buffer is freed before the native result
     * is returned. Setting type2 before calling this decides which operation the native side runs.
     */
    public static long sdkProcess(ChatPackets.BasePacket basePacket) {
        PacketBuffers.Buffer buffer = new PacketBuffers.Buffer(4096, PacketBuffers.Pools.getShared());
        byte[] data = basePacket.write(buffer);
        long result = HummerNative.nativeSdkProcess(basePacket.getType2(), data);
        buffer.freeBuffer();
        return result;
    }

    public static long sendMessage(long uid, ChatServiceImpl.OutgoingPacket outgoingPacket) {
        return HummerNative.sdkProcess(new ChatPackets.LoginInfoPacket(uid, outgoingPacket));
    }

    public static long setDebugMode(boolean enabled) {
        ChatPackets.BasePacket basePacket = new ChatPackets.BooleanPacket(enabled);
        // Set after construction, so 110 replaces BooleanPacket's own code; setLogCallback does
        // the same with 111, while disableLogConsole keeps the constructor's code.
        basePacket.type2 = 110;
        return HummerNative.sdkProcess(basePacket);
    }

    public static long setLogCallback(boolean enabled) {
        ChatPackets.BasePacket basePacket = new ChatPackets.BooleanPacket(enabled);
        basePacket.type2 = 111;
        return HummerNative.sdkProcess(basePacket);
    }

    /**
     * The sdkProcess result is dropped, so callers get no status; the same holds for
     * commitMessage, revokeMessage and sendReceiptMesage.
     */
    public static void sendMessage(long uid, Message message, MessageOptions messageOptions) {
        HummerNative.sdkProcess(new ChatPackets.SendMessagePacket(uid, message, messageOptions));
    }

    /**
     * Byte-array variant sent as a TokenBytesPacket under code 205, instead of the string form's
     * 202.
     */
    public static long refreshToken1(long uid, byte[] appId, TokenTypes.AuthToken token) {
        ChatPackets.BasePacket basePacket = new ChatPackets.TokenBytesPacket(uid, appId, token);
        basePacket.type2 = 205;
        return HummerNative.sdkProcess(basePacket);
    }

    public static void commitMessage(long uid, String communityId) {
        HummerNative.sdkProcess(new ChatPackets.IdStringPacket(uid, communityId));
    }

    public static long disableLogConsole(boolean debugMode) {
        ChatPackets.BooleanPacket booleanPacket = new ChatPackets.BooleanPacket(debugMode);
        return HummerNative.sdkProcess(booleanPacket);
    }

    public static String getSdkVersion() {
        return HummerNative.nativeSdkGetVersion();
    }

    private static native String nativeSdkGetVersion();

    /**
     * Like getSdkVersion, getSyncTs and makeUUID, this skips packet encoding and calls a dedicated
     * native directly.
     */
    public static int getState(long uid) {
        return HummerNative.nativeSdkGetState(uid);
    }

    private static native int nativeSdkGetState(long uid);

    public static long getSyncTs() {
        return HummerNative.nativeGetSyncTs();
    }

    private static native long nativeGetSyncTs();

    public static long logText(int level, int module, String tag, String message, String extra) {
        return HummerNative.sdkProcess(new ChatPackets.SessionInfoPacket(level, module, tag, message, extra));
    }

    public static String makeUUID() {
        return HummerNative.nativeMakeUUID();
    }

    private static native String nativeMakeUUID();

    public static long reportReturnCode(String name, long value, int code) {
        return HummerNative.sdkProcess(new ChatPackets.StringLongIntPacket(name, value, code));
    }

    public static void revokeMessage(long uid, Message message) {
        HummerNative.sdkProcess(new ChatPackets.MessagePacket(uid, message));
    }

    public static void sendReceiptMesage(long uid, Identifiers.ChatId chatId, Long timestamp, Set<String> messageIds) {
        HummerNative.sdkProcess(new ChatPackets.TargetSetPacket(uid, chatId, timestamp, messageIds));
    }

    public static long setLogFilePath(String logFilePath) {
        return HummerNative.sdkProcess(new ChatPackets.TextPacket(logFilePath));
    }

    public static long setLogLevel(int logLevel) {
        return HummerNative.sdkProcess(new ChatPackets.IntPacket(logLevel));
    }

    public static long setStrategy(FetchStrategy strategy, boolean enabled) {
        return HummerNative.sdkProcess(new ChatPackets.FetchStrategyPacket(strategy, enabled));
    }

    public static void startReceiveIMMessage(long uid) {
        HummerNative.nativeStartReceiveIMMessage(uid);
    }

    public static long uploadLog(String logFileName) {
        return HummerNative.sdkProcess(new ChatPackets.StringPacket(logFileName));
    }

    private static native long nativeInit(byte[] data);
}
