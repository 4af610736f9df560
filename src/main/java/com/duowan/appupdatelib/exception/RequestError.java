/*
 * Exception for failed requests that can carry the OkHttp Response and a map of network details,
 * keyed by the four string constants below, which toString prints.
 */
package com.duowan.appupdatelib.exception;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class RequestError extends Exception {

    /**
     * Keys into extendMsg; toString reads exactly these four.
     */
    public static final String localIP = "localIP";
    public static final String localDNS = "localDNS";
    public static final String serverIP = "serverIP";
    public static final String requestUrl = "requestUrl";

    /**
     * Set only by the Response constructor; every other constructor leaves it null.
     */
    public final Response responseData;
    /**
     * Starts empty for each instance and is filled by callers after construction.
     */
    public final Map<String, Object> extendMsg = new HashMap<>();

    public RequestError() {
        this.responseData = null;
    }

    public RequestError(Response responseData) {
        this.responseData = responseData;
    }

    public RequestError(String message) {
        super(message);
        this.responseData = null;
    }

    public RequestError(String message, Throwable cause) {
        super(message, cause);
        this.responseData = null;
    }

    public RequestError(Throwable cause) {
        super(cause);
        this.responseData = null;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        // Absent keys print as null, so an error with only serverIP set reads "... localIP:null
        // localDNS:null serverIP:<value> requestUrl:null ".
        buffer.append("error:").append(super.toString())

                .append(" localIP:")
                .append(extendMsg.get(localIP))

                .append(" localDNS:")
                .append(extendMsg.get(localDNS))

                .append(" serverIP:")
                .append(extendMsg.get(serverIP))

                .append(" requestUrl:")
                .append(extendMsg.get(requestUrl))

                .append(" ");

        return buffer.toString();
    }

}
