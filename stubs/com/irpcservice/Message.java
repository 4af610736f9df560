// Stand-in for the Hydra RPC channel SDK (com.irpcservice): a message as the channel delivers it.
package com.irpcservice;

import java.util.Collections;
import java.util.Map;

public class Message {

    public static class Body {
        private final byte[] data;
        private final String proto;

        public Body(byte[] data, String proto) {
            this.data = data;
            this.proto = proto;
        }

        public byte[] getData() {
            return data;
        }

        public String getProto() {
            return proto;
        }
    }

    private final String context;
    private final String traceId;
    private final Map<String, String> headers;
    private final Body body;

    public Message(String context, String traceId, Map<String, String> headers, Body body) {
        this.context = context == null ? "" : context;
        this.traceId = traceId == null ? "" : traceId;
        this.headers = headers == null ? Collections.<String, String>emptyMap() : headers;
        this.body = body == null ? new Body(new byte[0], "") : body;
    }

    public String getContext() {
        return context;
    }

    public String getTraceId() {
        return traceId;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Body getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "Message{context=" + context + ", traceId=" + traceId + ", headers=" + headers
                + ", bytes=" + body.getData().length + "}";
    }
}
