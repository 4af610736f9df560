package com.dorvarex.girgir.revenue.api.charge;

/** Result of a turnover request made through the pay service. */
public interface ITurnOverResult<T> {
    void onSuccess(T result);

    void onFail(int code, String msg);
}
