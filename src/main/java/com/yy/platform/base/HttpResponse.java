/*
 * Holds the outcome of one HTTP request on a login channel: the raw body bytes, the request and
 * trace ids, the channel type that served it, and an optional HttpStatistics with timing details.
 * All fields are public and also reachable through plain getters and setters, so both routes read
 * and write the same state.
 */
package com.yy.platform.base;

import java.util.Arrays;

public class HttpResponse {

    /**
     * Raw response body; toString prints every byte through Arrays.toString, so a large body
     * produces long output.
     */
    public byte[] data;

    public long requestId;

    public String traceId;

    /**
     * The channel that produced this response; toString prints it as type.
     */
    public ChannelType channelType;

    public HttpStatistics statistics;

    /**
     * Per-request breakdown of timings and connection facts; toString labels each time field in
     * milliseconds and prints retryNumber, host and directIp without a unit.
     */
    public static final class HttpStatistics {
        public long dnsTime;
        public long connectTime;
        public long secureTime;
        public long totalTime;
        public long retryNumber;
        public long requestHeadersTime;
        public long requestBodyTime;
        public long responseHeadersTime;
        public long responseBodyTime;
        public boolean directIp;


        /**
         * May be null, in which case toString prints the word null.
         */
        public String host;

        @Override
        public String toString() {
            return "HttpStatistics{" +
                "dnsTime=" + dnsTime + "ms" +
                ", connectTime=" + connectTime + "ms" +
                ", secureTime=" + secureTime + "ms" +
                ", requestHeadersTime=" + requestHeadersTime + "ms" +
                ", requestBodyTime=" + requestBodyTime + "ms" +
                ", responseHeadersTime=" + responseHeadersTime + "ms" +
                ", responseBodyTime=" + responseBodyTime + "ms" +
                ", totalTime=" + totalTime + "ms" +
                ", retryNumber=" + retryNumber +
                ", host=" + host +
                ", directIp=" + directIp +
                '}';
        }

        public boolean isDirectIp() {
            return directIp;
        }

        public long getConnectTime() {
            return connectTime;
        }

        public long getTotalTime() {
            return totalTime;
        }

        public long getRequestHeadersTime() {
            return requestHeadersTime;
        }

        public long getSecureTime() {
            return secureTime;
        }

        public String getHost() {
            return host;
        }

        public long getDnsTime() {
            return dnsTime;
        }

        public long getResponseHeadersTime() {
            return responseHeadersTime;
        }

        public long getRequestBodyTime() {
            return requestBodyTime;
        }

        public long getResponseBodyTime() {
            return responseBodyTime;
        }

        public long getRetryNumber() {
            return retryNumber;
        }
    }

    /**
     * The statistics object is left out of this string; call getStatistics().toString() to see the
     * timings.
     */
    @Override
    public String toString() {
        return "Response{" +
                "mResponseData=" + Arrays.toString(data) +
                ", requestId=" + requestId +
                ", traceId='" + traceId + '\'' +
                ", type=" + channelType +
                '}';
    }

    /**
     * Returns null when no statistics were attached, since the field has no default.
     */
    public HttpStatistics getStatistics() {
        return statistics;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public String getTraceId() {
        return traceId;
    }

    /**
     * try to get response data
     * @return byte[]
     */
    public byte[] getData() {
        return data;
    }
    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
