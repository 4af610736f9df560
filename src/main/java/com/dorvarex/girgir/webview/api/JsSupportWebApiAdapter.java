package com.dorvarex.girgir.webview.api;

/**
 * An IJsSupportWebApi that answers nothing (the interface's defaults): hosts override what they
 * support.
 */
public abstract class JsSupportWebApiAdapter implements IJsSupportWebApi {

    /** The answer of a call that completes later. */
    public interface ICallback<T> {
        void invokeCallback(T result);
    }
}
