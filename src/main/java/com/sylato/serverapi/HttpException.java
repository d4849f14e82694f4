package com.sylato.serverapi;

/**
 * The server answered with an HTTP status other than 2xx.
 */
public class HttpException extends ApiException {
    private final int statusCode;

    public HttpException(String url, int statusCode, String message) {
        super(url, "HTTP " + statusCode + " " + message, null);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
