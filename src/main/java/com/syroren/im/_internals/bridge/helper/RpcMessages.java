/*
 * Holds RPC-related results and their parsers, built on MessageCodec.ParserBase. Each parser calls
 * super.unmarshall first, then reads fields in wire order and stores a result holder.
 * RpcCallParser rebuilds an RPCParam from the decoded fields.
 */
package com.syroren.im._internals.bridge.helper;

import com.irpcservice.RPCParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RpcMessages {
    public static class IntResult {
        public int value;

        public IntResult(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * The whole payload is a single int.
     */
    public static class IntResultParser extends MessageCodec.ParserBase<IntResult> {

        @Override
        public void unmarshall(byte[] buffers) {
            super.unmarshall(buffers);

            int r = readInt();
            setResult(new IntResult(r));
        }
    }

    public static class StringListResult {
        public long id;
        public int count;
        public final List<String> items;

        public StringListResult(long id, int count, List<String> items) {
            this.id = id;
            this.items = items;
            this.count = count;
        }

        public int getCount() {
            return this.count;
        }

        public List<String> getItems() {
            return this.items;
        }
    }

    public static class StringListParser extends MessageCodec.ParserBase<StringListResult> {

        @Override
        public void unmarshall(byte[] buffers) {
            super.unmarshall(buffers);

            // The count is a value read from the wire in its own right; the list length comes from
            // the separate size read after it, so the two can differ.
            long id = readLong();
            int count = readInt();
            List<String> items = new ArrayList<>();
            int size = readInt();
            // A size of 0 or less gives an empty list.
            for (int i = 0; i < size; i++) {
                String item = readString();
                items.add(item);
            }
            StringListResult result = new StringListResult(id, count, items);
            setResult(result);
        }
    }

    public static class RpcCallResult {
        public long id;
        public RPCParam param;

        public RpcCallResult(long id, RPCParam param) {
            this.id = id;
            this.param = param;
        }

        public long getId() {
            return this.id;
        }

        public RPCParam getParam() {
            return this.param;
        }
    }

    public static class RpcCallParser extends MessageCodec.ParserBase<RpcCallResult> {

        @Override
        public void unmarshall(byte[] buffers) {
            super.unmarshall(buffers);

            // Strings are read with readText, and the protocol type comes after the data bytes on
            // the wire.
            long id = readLong();
            String serviceName = readText();
            String funcName = readText();
            String context = readText();
            String traceId = readText();
            Map<String, String> headers = readMap(String.class, String.class);
            byte[] data = readBytes();
            String protoType = readText();
            // The service name goes to the Builder constructor, and every other decoded field is
            // applied through a setter before build.
            RPCParam param = new RPCParam.Builder(serviceName)
                    .setFuncName(funcName)
                    .setContext(context)
                    .setTraceId(traceId)
                    .setHeaders(headers)
                    .setProtoData(data)
                    .setProtoType(protoType)
                    .build();
            setResult(new RpcCallResult(id, param));
        }
    }
}
