package com.sylato.serverapi;

/**
 * A failed cloud API call: the url it went to and what went wrong.
 */
public class ApiException extends Exception {
    private final String url;

    public ApiException(String url, String message, Throwable cause) {
        super(message, cause);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
