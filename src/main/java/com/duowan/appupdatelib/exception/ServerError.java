/*
 * RequestError subtype for server-side failures, with Response, no-argument and message
 * constructors.
 */
package com.duowan.appupdatelib.exception;

import okhttp3.Response;

public class ServerError extends RequestError {

    public ServerError(Response responseData) {
        super(responseData);
    }

    public ServerError() {
        super();
    }

    public ServerError(String message) {
        super(message);
    }
}
