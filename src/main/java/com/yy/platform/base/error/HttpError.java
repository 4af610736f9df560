/*
 * Describes a failed HTTP request with a code, a description, trace and request ids and an error
 * type. FallbackCallback reads errCode through getErrCode to decide whether to switch channels.
 */
package com.yy.platform.base.error;

public class HttpError {
    public interface ErrorCode {
    }


    /**
     * Until set, errCode is -1 and errType is 1, and the text fields are empty strings rather than
     * null.
     */
    public int errCode = -1;

    public String errDesc = "";

    public String traceId = "";

    public int requestId;

    public int errType = 1;

    @Override
    public String toString() {
        return "HttpError{" +
                "errCode=" + errCode +
                ", errDesc='" + errDesc + '\'' +
                ", traceId='" + traceId + '\'' +
                ", requestId=" + requestId +
                ", errType=" + errType +
                '}';
    }

    /**
     * return error code
     * @return int
     */
    public int getErrCode() {
        return errCode;
    }

    public int getErrType() {
        return errType;
    }

    /**
     * return error description
     * @return String
     */
    public String getErrDesc() {
        return errDesc;
    }
}
