package com.lorranex.turnover.gift;

/** Result of a gift list or gift lookup. */
public interface IGiftCallback<T> {
    void onSuccess(T result);

    void onFail(int code, String message);
}
