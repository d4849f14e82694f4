package cn.sylato.player.manager;

/**
 * A cloud call that failed and is kept to be sent again: the call's name and its request as
 * JSON. PlayerFailedRequestManager stores these and retries them.
 */
public class FailedRequest {
    public String methodName;
    public String requestParam;

    public FailedRequest(String methodName, String requestParam) {
        this.methodName = methodName;
        this.requestParam = requestParam;
    }
}
