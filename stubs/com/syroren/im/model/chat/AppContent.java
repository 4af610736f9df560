// Stand-in for the IM cloud SDK: an app-defined message body (a type and bytes).
package com.syroren.im.model.chat;

public class AppContent extends Content {
    public final int type;
    public final byte[] data;

    public AppContent(int type, byte[] data) {
        this.type = type;
        this.data = data == null ? new byte[0] : data;
    }

    public int getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return "AppContent{type=" + type + ", " + data.length + " bytes}";
    }
}
