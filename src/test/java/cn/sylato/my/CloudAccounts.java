/*
 * Creates accounts on the cloud server replacement and logs them in, blocking on each ApiService
 * reply in turn. Registration follows the order the server needs: temporary token, send code,
 * validate the code, then register. The code is read from the caller's ByteArrayOutputStream,
 * which must already be collecting the server's standard output, or no code is found. A successful
 * login also stores the token and uuid in the ApiService's login context, so later calls on that
 * service run as that account.
 */
package cn.sylato.my;

import com.sylato.serverapi.ApiService;
import com.sylato.serverapi.type.UbiaApiType_GetTemporaryTokenRequest;
import com.sylato.serverapi.type.UbiaApiType_LoginV3ReplyData;
import com.sylato.serverapi.type.UbiaApiType_LoginV3Request;
import com.sylato.serverapi.type.UbiaApiType_RegisterV2Request;
import com.sylato.serverapi.type.UbiaApiType_SendCodeRequest;
import com.sylato.serverapi.type.UbiaApiType_ValidCodeRequest;

import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test helper: an account on the cloud server replacement, registered with the code the server
 * wrote to its log.
 */
public final class CloudAccounts {
    /**
     * Only static helpers; no instances.
     */
    private CloudAccounts() {
    }

    public static void register(ApiService api, ByteArrayOutputStream serverLog, String account, String password) {
        // Passes null as the region, so lbs_code goes out as null.
        register(api, serverLog, account, password, null);
    }

    /** The same, in the given server region ("E2": where the login form puts a phone outside China). */
    public static void register(ApiService api, ByteArrayOutputStream serverLog, String account, String password, String lbsCode) {
        // The same temporary token is sent with both the code request and the code check.
        String token = api.callGetTemporaryToken(new UbiaApiType_GetTemporaryTokenRequest()).blockingFirst().getData().token;
        UbiaApiType_SendCodeRequest send = new UbiaApiType_SendCodeRequest();
        send.account = account;
        send.token = token;
        send.type = 1L;
        send.mode = 1L;
        api.callSendCode(send).blockingFirst();
        // Scans the whole log; the loop keeps the last match, so after several sends the newest
        // code wins. With no match, valid.code stays null.
        Matcher m = Pattern.compile("verification code for " + Pattern.quote(account) + ": (\\d+)").matcher(serverLog.toString());
        UbiaApiType_ValidCodeRequest valid = new UbiaApiType_ValidCodeRequest();
        while (m.find()) {
            valid.code = m.group(1);
        }
        valid.account = account;
        valid.token = token;
        api.callValidCode(valid).blockingFirst();
        UbiaApiType_RegisterV2Request reg = new UbiaApiType_RegisterV2Request();
        reg.account = account;
        // Sent exactly as given; callers hash it first when the app's login form will later send
        // it hashed.
        reg.password = password;
        reg.lbs_code = lbsCode;
        // The reply code is not checked here, so a refused registration shows up only at the next
        // login.
        api.callRegisterV2(reg).blockingFirst();
    }

    /** Logs in and returns the session token, or null when the server refuses the password. */
    public static String login(ApiService api, String account, String password) {
        UbiaApiType_LoginV3Request login = new UbiaApiType_LoginV3Request();
        login.account = account;
        login.password = password;
        try {
            UbiaApiType_LoginV3ReplyData reply = api.callLoginV3(login).blockingFirst();
            if (reply.getCode() != 0 || reply.getData() == null) {
                return null;
            }
            api.updateApiContextLoginInfo(reply.getData().Token, reply.getData().uuid);
            return reply.getData().Token;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
