package tv.athena.http.api;

import java.util.Map;
import tv.athena.http.api.callback.ICallback;

/**
 * One HTTP request: its URL, method, headers, form params and body; sent with [enqueue]
 * (answer on a callback) or [execute] (blocking).
 */
public interface IRequest<T> {
    String getUrl();

    IRequest<T> setUrl(String url);

    String getMethod();

    IRequest<T> setMethod(String method);

    String getHeader(String name);

    Map<String, String> getHeaders();

    IRequest<T> addHeader(String name, String value);

    IRequest<T> addHeaders(Map<String, String> headers);

    String getHttpParam(String name);

    Map<String, String> getHttpParams();

    IRequest<T> addHttpParam(String name, String value);

    IRequest<T> addHttpParams(Map<String, String> params);

    void setBody(Object body);

    void enqueue(ICallback<T> callback);

    IResponse<T> execute();

    boolean isCanceled();

    boolean cancel();
}
