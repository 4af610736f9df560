/*
 * Static entry points that build a NativeRequests packet and pass it to HummerNative.sdkProcess,
 * returning its long result.
 */
package app.hummer.bridge;

import com.syroren.im._internals.bridge.helper.HummerNative;
import com.syroren.im._internals.bridge.helper.u6e47;

import chatroom.ChatRoom;

import java.util.Map;

public class SdkBridge {

    public static long processHandle(long id, ChatRoom owner) {
        u6e47.u536f packet = new NativeRequests.HandleOnlyRequest(id, owner);
        // HandleOnlyRequest's constructor leaves 弐 unset, so it is assigned here before the packet
        // is sent.
        packet.弐 = 402;
        return HummerNative.sdkProcess(packet);
    }

    public static long processPath(String path) {
        return HummerNative.sdkProcess(new NativeRequests.TextRequest(path));
    }

    public static long processWithParams(long id, ChatRoom owner, Map<String, String> params) {
        return HummerNative.sdkProcess(new NativeRequests.ProcessRequest(id, owner, params));
    }
}
