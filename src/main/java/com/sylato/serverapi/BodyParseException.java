package com.sylato.serverapi;

/**
 * The server answered with a body that is not the JSON reply the call expects.
 */
public class BodyParseException extends ApiException {
    private final String body;

    public BodyParseException(String url, String body) {
        super(url, "cannot parse reply: " + body, null);
        this.body = body;
    }

    public String getBody() {
        return body;
    }
}
