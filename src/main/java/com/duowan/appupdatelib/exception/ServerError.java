package com.duowan.appupdatelib.exception;

import okhttp3.u559b;

public class ServerError extends RequestError {

    public ServerError(u559b responseData) {
        super(responseData);
    }

    public ServerError() {
        super();
    }

    public ServerError(String message) {
        super(message);
    }
}
