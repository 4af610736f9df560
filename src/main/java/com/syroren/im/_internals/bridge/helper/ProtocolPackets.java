/*
 * Encodes RPC service states and messages into binary packets that share the BasePacket layout
 * from ChatPackets. Static helpers turn the IRPCService state enums into small int codes, and
 * packets types 1253 and 1254 use them to report state changes. ServiceMessageBase gives the
 * service packets a shared way to write a ServiceId and a Message, and the request, message and
 * coded-response packets build on it. The remaining packets write a fixed mix of id, count and
 * text fields.
 */
package com.syroren.im._internals.bridge.helper;

import com.irpcservice.Code;
import com.irpcservice.IRPCService;
import com.irpcservice.Message;
import com.irpcservice.ServiceId;

/**
 * Holds state-code helpers and RPC packet classes; every member is static.
 */
public class ProtocolPackets {

    /**
     * Passes straight to stateToCode, so both names give the same code.
     */
    public static int encodeState(IRPCService.State state) {
        return stateToCode(state);
    }

    /**
     * CONNECTING is 1 and CONNECTED is 2; any other value is 0. A null state throws
     * NullPointerException at the switch.
     */
    public static int connectionStateToCode(IRPCService.ConnectionState state) {
        switch(state) {
            case CONNECTING:
                return 1;
            case CONNECTED:
                return 2;
            default:
                return 0;
        }
    }

    public static int encodeConnectionState(IRPCService.ConnectionState state) {
        return connectionStateToCode(state);
    }

    /**
     * CONNECTING is 1, ANONYMOUS 2, LOGGING_IN 3 and LOGED_IN 4; any other state is 0, so distinct
     * unlisted states share that code.
     */
    public static int stateToCode(IRPCService.State state) {
        switch(state) {
            case CONNECTING:
                return 1;
            case ANONYMOUS:
                return 2;
            case LOGGING_IN:
                return 3;
            case LOGED_IN:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Type 1254 with the encoded connection state as its only int.
     */
    public static class ConnectionStatePacket extends ChatPackets.BasePacket {
        public IRPCService.ConnectionState state;

        public ConnectionStatePacket(IRPCService.ConnectionState state) {
            this.type = 1254;
            this.state = state;
        }

        @Override
        public byte[] marshall() {
            writeInt(encodeConnectionState(state));
            return super.marshall();
        }
    }

    /**
     * Type 1253 reporting a transition as two state codes, old first; for example, going from
     * LOGGING_IN to LOGED_IN writes 3 and then 4.
     */
    public static class StatePairPacket extends ChatPackets.BasePacket {
        public IRPCService.State fromState;
        public IRPCService.State toState;

        public StatePairPacket(IRPCService.State from, IRPCService.State to) {
            this.type = 1253;
            this.fromState = from;
            this.toState = to;
        }

        @Override
        public byte[] marshall() {
            writeInt(encodeState(fromState));
            writeInt(encodeState(toState));
            return super.marshall();
        }
    }

    public static class ServiceMessageBase extends ChatPackets.BasePacket {
        /**
         * Writes the service name, then the function name; serviceId must not be null.
         */
        public void writeServiceId(ServiceId serviceId) {
            writeString(serviceId.getServiceName());
            writeString(serviceId.getFunctionName());
        }

        /**
         * Order is context, trace ID, header map, body data, body proto; the body's bytes come
         * before its proto name.
         */
        public void writeMessage(Message message) {
            writeString(message.getContext());
            writeString(message.getTraceId());
            writeMap(message.getHeaders(), String.class);
            writeBytes(message.getBody().getData());
            writeString(message.getBody().getProto());
        }
    }

    /**
     * Type 1251: the target service followed by the message.
     */
    public static class ServiceRequestPacket extends ServiceMessageBase {
        public ServiceId serviceId;
        public Message message;

        public ServiceRequestPacket(ServiceId serviceId, Message message) {
            this.type = 1251;
            this.serviceId = serviceId;
            this.message = message;
        }

        @Override
        public byte[] marshall() {
            writeServiceId(serviceId);
            writeMessage(message);
            return super.marshall();
        }
    }

    /**
     * Type 1252: like the request packet, with an extra name string between the service ID and the
     * message.
     */
    public static class ServiceMessagePacket extends ServiceMessageBase {
        public ServiceId serviceId;
        public String name;
        public Message message;

        public ServiceMessagePacket(ServiceId serviceId, String name, Message message) {
            this.type = 1252;
            this.serviceId = serviceId;
            this.name = name;
            this.message = message;
        }

        @Override
        public byte[] marshall() {
            writeServiceId(serviceId);
            writeString(name);
            writeMessage(message);
            return super.marshall();
        }
    }

    /**
     * Type 1257 response carrying the request ID, the service, the result code and the message.
     */
    public static class CodedMessagePacket extends ServiceMessageBase {
        public long requestId;
        public Code code;
        public ServiceId serviceId;
        public Message message;

        public CodedMessagePacket(long reqId, Code resCode, ServiceId serviceId, Message message) {
            this.type = 1257;
            this.serviceId = serviceId;
            this.message = message;
            requestId = reqId;
            code = resCode;
        }

        @Override
        public byte[] marshall() {
            // Order is requestId, serviceId, code value, code description, message; the code is
            // placed between the service and the message, not before requestId.
            writeLong(requestId);
            writeServiceId(serviceId);
            writeInt(code.getValue());
            writeString(code.getDesc());
            writeMessage(message);
            return super.marshall();
        }
    }

    /**
     * Writes a session ID, a count and a text in that order; the constructor does not set a type,
     * so the packet keeps BasePacket's 0.
     */
    public static class IdCountTextRequest extends ChatPackets.BasePacket {
        public long sessionId;
        public int count;
        public String text;

        public IdCountTextRequest(long sessionId, int count, String text) {
            this.sessionId = sessionId;
            this.count = count;
            this.text = text;
        }

        @Override
        public byte[] marshall() {
            writeLong(sessionId);
            writeLong(count);
            writeString(text);
            return super.marshall();
        }
    }

    /**
     * Same fields and order as IdCountTextRequest, but it has no constructor and is filled through
     * its public fields.
     */
    public static class IdCountTextPacket extends ChatPackets.BasePacket {
        public long sessionId;
        public int count;
        public String text;

        @Override
        public byte[] marshall() {
            writeLong(sessionId);
            writeLong(count);
            writeString(text);
            return super.marshall();
        }
    }

    /**
     * Type 1250; unlike the id-count-text packets, it writes the int first and the long request ID
     * last.
     */
    public static class IntTextLongPacket extends ChatPackets.BasePacket {
        public int count;
        public String text;
        public long requestId;

        public IntTextLongPacket(int count, String text, long requestId) {
            this.type = 1250;
            this.count = count;
            this.text = text;
            this.requestId = requestId;
        }

        @Override
        public byte[] marshall() {
            writeInt(count);
            writeString(text);
            writeLong(requestId);
            return super.marshall();
        }
    }
}
