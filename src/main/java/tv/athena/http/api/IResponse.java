package tv.athena.http.api;

import java.util.Map;

/** The answer to an HTTP request; [getResult] is the body read as the request's result type. */
public interface IResponse<T> {
    IRequest<T> getRequest();

    int getStatusCode();

    String getHeader(String key);

    Map<String, String> getHeaders();

    T getResult();
}
