// Stand-in for the app's servers behind the Hydra channel (no server is rebuilt here).
// The data folder is named by the system property "girgir.server.data" or the environment
// variable GIRGIR_SERVER_DATA. For a request to service S, function F it reads <folder>/S/F.json:
//   {"message": "<nano response class, e.g. com.girgir.proto.nano.GirgirUser$GetBaseInfosResp>",
//    "body": { <the message's public fields by their Java names> },
//    "headers": { "x-ResCode": "0" },                       (optional)
//    "error": { "code": 500, "desc": "..." } }               (optional: answer this failure)
// or, for a protobuf-lite answer, {"bytes": "<the message's bytes in base64>"}
// and answers the body as that message's bytes. Where there is no file it answers the failure
// NO_ANSWER. Every request it gets is kept (received()) and, when a folder is set, appended as a
// JSON line to <folder>/received.jsonl (data in base64).
package com.hydra;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.protobuf.nano.MessageNano;
import com.irpcservice.Code;
import com.irpcservice.RPCParam;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ServerStandIn {

    public static final String DATA_PROPERTY = "girgir.server.data";
    public static final String DATA_ENV = "GIRGIR_SERVER_DATA";
    public static final int NO_ANSWER = 404;
    public static final int BAD_ANSWER = 500;

    /** One request as the server got it. */
    public static final class Request {
        public final long requestId;
        public final String serviceName;
        public final String functionName;
        public final String context;
        public final String traceId;
        public final Map<String, String> headers;
        public final Map<String, String> routeArgs;
        public final String protoType;
        public final byte[] data;

        Request(long requestId, RPCParam p) {
            this.requestId = requestId;
            this.serviceName = p.getServiceName();
            this.functionName = p.getFuncName();
            this.context = p.getContext();
            this.traceId = p.getTraceId();
            this.headers = p.getHeaders();
            this.routeArgs = p.getRouteArgs();
            this.protoType = p.getProtoType();
            this.data = p.getProtoData();
        }
    }

    static final class Answer {
        byte[] data = new byte[0];
        Map<String, String> headers = new HashMap<>();
        String traceId = "";
        Code error;
    }

    private static final Gson GSON = new Gson();
    private static final List<Request> RECEIVED = Collections.synchronizedList(new ArrayList<>());

    private ServerStandIn() {
    }

    /** The data folder of this run, or null when none is set. */
    public static File dataDir() {
        String dir = System.getProperty(DATA_PROPERTY);
        if (dir == null || dir.isEmpty()) {
            dir = System.getenv(DATA_ENV);
        }
        return dir == null || dir.isEmpty() ? null : new File(dir);
    }

    /** The requests received so far, oldest first. */
    public static List<Request> received() {
        synchronized (RECEIVED) {
            return new ArrayList<>(RECEIVED);
        }
    }

    public static void clearReceived() {
        RECEIVED.clear();
    }

    static Answer handle(long requestId, RPCParam param) {
        Request request = new Request(requestId, param);
        RECEIVED.add(request);
        File dir = dataDir();
        Answer answer = new Answer();
        answer.traceId = "standin-" + requestId;
        if (dir != null) {
            record(dir, request);
        }
        File file = dir == null ? null
                : new File(new File(dir, request.serviceName), request.functionName + ".json");
        if (file == null || !file.isFile()) {
            answer.error = new Code("no answer for " + request.serviceName + "/" + request.functionName,
                    NO_ANSWER);
            Hydra.log(android.util.Log.WARN, answer.error.getDesc());
            return answer;
        }
        try (Reader r = new InputStreamReader(new java.io.FileInputStream(file), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(r).getAsJsonObject();
            if (json.has("headers")) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject("headers").entrySet()) {
                    answer.headers.put(e.getKey(), e.getValue().getAsString());
                }
            }
            if (json.has("error")) {
                JsonObject err = json.getAsJsonObject("error");
                answer.error = new Code(err.has("desc") ? err.get("desc").getAsString() : "",
                        err.has("code") ? err.get("code").getAsInt() : BAD_ANSWER);
                return answer;
            }
            if (json.has("bytes")) {
                // A protobuf-lite answer (the group chat's protocol), given as its bytes in base64.
                answer.data = Base64.getDecoder().decode(json.get("bytes").getAsString());
            } else if (json.has("message")) {
                Class<?> type = Class.forName(json.get("message").getAsString());
                JsonElement body = json.has("body") ? json.get("body") : new JsonObject();
                answer.data = MessageNano.toByteArray((MessageNano) GSON.fromJson(body, type));
            }
        } catch (Exception e) {
            answer.error = new Code("bad answer in " + file + ": " + e, BAD_ANSWER);
            Hydra.log(android.util.Log.ERROR, answer.error.getDesc());
        }
        return answer;
    }

    private static void record(File dir, Request request) {
        JsonObject line = new JsonObject();
        line.addProperty("requestId", request.requestId);
        line.addProperty("service", request.serviceName);
        line.addProperty("function", request.functionName);
        line.addProperty("context", request.context);
        line.add("headers", GSON.toJsonTree(request.headers));
        line.add("routeArgs", GSON.toJsonTree(request.routeArgs));
        line.addProperty("protoType", request.protoType);
        line.addProperty("data", Base64.getEncoder().encodeToString(request.data));
        synchronized (RECEIVED) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, "received.jsonl"), true)) {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                Hydra.log(android.util.Log.WARN, "cannot record request: " + e);
            }
        }
    }
}
