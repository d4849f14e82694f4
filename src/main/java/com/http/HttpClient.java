package com.http;

/**
 * The signed-in (or temporary) token pair that the older account calls carry, and the password
 * text form the server expects.
 */
public class HttpClient {
    private static final HttpClient INSTANCE = new HttpClient();

    private volatile String token;
    private volatile String tokenSecret;

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /**
     * Later requests through this client carry this token pair.
     */
    public void setToken(String token, String tokenSecret) {
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    /**
     * Base64 text made safe for URLs and form fields: '+' and '/' become '-' and '_', and the
     * '=' padding is dropped.
     */
    public String get_replace_str(String base64) {
        return base64.replace('+', '-').replace('/', '_').replace("=", "");
    }
}
