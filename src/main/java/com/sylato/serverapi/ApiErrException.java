package com.sylato.serverapi;

/**
 * The server answered but refused the call: errCode is the reply's code (null when unknown).
 */
public class ApiErrException extends ApiException {
    private final Long errCode;

    public ApiErrException(Long errCode, String message, String url) {
        super(url, message, null);
        this.errCode = errCode;
    }

    public Long getErrCode() {
        return errCode;
    }
}
