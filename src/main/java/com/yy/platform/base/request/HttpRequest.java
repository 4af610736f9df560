package com.yy.platform.base.request;

import java.util.Map;

/**
 * The {@link HttpRequest} contains the url、query、method and other parameters.
 */
public class HttpRequest {

    /**
     * May be null, and toString then prints "null".
     */
    public Map<String, String> headers;

    /**
     * The request method, GET or POST.
     */
    public static enum Method {

        /**
         * GET
         */
        GET("GET"),

        /**
         * POST
         */
        POST("POST"),

        ;

        /**
         * Holds the same text as the constant's name; POST gives "POST".
         */
        private String name;

        Method(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public String baseUrl;

    public String query;

    /**
     * Has no setter and stays 0 until assigned directly.
     */
    public int timeout;

    public Method method;
    /**
     * @param baseUrl  HTTP(S) BASE URL
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * request method for the http[s] request
     *
     * @param method  request method
     */
    public void setMethod(Method method) {
        this.method = method;
    }
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /**
     * @param query  request query
     */
    public void setQuery(String query) {
        this.query = query;
    }

    @Override
    public String toString() {
        return "HttpRequest{" +
                "baseUrl='" + baseUrl + '\'' +
                ", query='" + query + '\'' +
                ", timeout=" + timeout +
                ", method=" + method +
                ", headers=" + headers +
                '}';
    }
}
