package com.sylato.serverapi;

import java.io.IOException;

/**
 * The call never got an answer: the network or the HTTP library failed.
 */
public class LibraryException extends ApiException {
    public LibraryException(String url, IOException cause) {
        super(url, cause.getMessage(), cause);
    }
}
